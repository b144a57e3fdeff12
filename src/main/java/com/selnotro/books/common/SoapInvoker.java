package com.selnotro.books.common;

import android.content.Context;
import android.util.Log;

import java.io.IOException;

import org.a.a.h;
import org.a.a.j;
import org.xmlpull.v1.XmlPullParserException;

public class SoapInvoker {

    public static String invokeSoap(Context context, h request, String AppNameSpace, String method, String url) throws IOException, XmlPullParserException {
        Log.i("WebCalls", "Method Name " + method);

        j envelopee = new j(110);
        envelopee.a(request);
        envelopee.p = true;

        org.a.b.a_2 httphpt = new org.a.b.a_2("http://library.example/bookservice.asmx".toString());

        httphpt.a(url, envelopee);

        // The response body is either a primitive value or an object whose first property holds the result
        String parsenEle = null;
        if (envelopee.a instanceof org.a.c) {
            org.a.c resultsss = (org.a.c) envelopee.a;
            parsenEle = resultsss.b;

        } else {
            h resultsss = (h) envelopee.a;
            parsenEle = resultsss.a_(0).toString();
        }
        Log.i("WebCalls", "Response " + parsenEle);
        return parsenEle;
    }
}
