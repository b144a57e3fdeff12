// Stand-in for the SOAP client library's request/answer object (a named element with ordered
// properties), under the name the app's SoapCalls and SoapInvoker use.
package org.a.a;

import java.util.ArrayList;
import java.util.List;

public class h {

    final String namespace;
    final String name;
    final List<String> names = new ArrayList<String>();
    final List<Object> values = new ArrayList<Object>();

    public h(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    /** Adds a property. */
    public h b(String propertyName, Object value) {
        names.add(propertyName);
        values.add(value);
        return this;
    }

    /** The property at index. */
    public Object a_(int index) {
        return values.get(index);
    }

    @Override
    public String toString() {
        return name + values;
    }
}
