/*
 * Sends one prepared SOAP request to the fixed service endpoint and reduces the response body to a
 * single string. Every call in SoapCalls goes through this method.
 */
package com.selnotro.books.common;

import android.content.Context;
import android.util.Log;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class SoapInvoker {

    public static String invokeSoap(Context context, SoapObject request, String AppNameSpace, String method, String soapAction) throws IOException, XmlPullParserException {
        Log.i("WebCalls", "Method Name " + method);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.setOutputSoapObject(request);
        // Switches ksoap2 to .NET-style serialization, which namespace-qualifies the request
        // properties.
        envelope.dotNet = true;

        // A new transport is made on each call, and every operation goes to this same endpoint.
        HttpTransportSE transport = new HttpTransportSE("http://library.example/bookservice.asmx");

        // Blocks until the response arrives, so callers must stay off the Android main thread.
        transport.call(soapAction, envelope);

        // The response body is either a primitive value or an object whose first property holds the result
        String result;
        if (envelope.bodyIn instanceof SoapPrimitive) {
            result = envelope.bodyIn.toString();

        } else {
            SoapObject body = (SoapObject) envelope.bodyIn;
            // Only the first property is read, so any later properties in the body are dropped.
            result = body.getProperty(0).toString();
        }
        Log.i("WebCalls", "Response " + result);
        return result;
    }
}
