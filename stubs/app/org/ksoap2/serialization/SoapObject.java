// Stand-in for the ksoap2 SOAP client library's request/answer object: a named element with
// ordered properties.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {

    final String namespace;
    final String name;
    final List<String> names = new ArrayList<String>();
    final List<Object> values = new ArrayList<Object>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    /** Adds a property. */
    public SoapObject addProperty(String propertyName, Object value) {
        names.add(propertyName);
        values.add(value);
        return this;
    }

    /** The property at index. */
    public Object getProperty(int index) {
        return values.get(index);
    }

    @Override
    public String toString() {
        // Prints name and values only; ksoap2 prints name{key=value; }.
        return name + values;
    }
}
