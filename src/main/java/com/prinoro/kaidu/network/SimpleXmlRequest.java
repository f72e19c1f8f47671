package com.prinoro.kaidu.network;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.prinoro.kaidu.utils.DateFormatTransformer;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.transform.RegistryMatcher;

/**
 * A Volley request whose response body is read with Simple XML into an object of the given
 * class. Dates are read in the format the request bodies are written in: UTC, no zone suffix.
 */
public class SimpleXmlRequest<T> extends Request<T> {
    private final Class<T> mClazz;

    private final Response.Listener<T> mListener;

    public SimpleXmlRequest(int method, String url, Class<T> clazz, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mClazz = clazz;
        mListener = listener;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            String body = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            // A new format per response, so no SimpleDateFormat is shared between the network
            // threads.
            DateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            RegistryMatcher m = new RegistryMatcher();
            m.bind(Date.class, new DateFormatTransformer(format));
            T result = new Persister(m).read(mClazz, body);
            return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            // An unknown charset, or a document Simple XML cannot read into the class.
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        mListener.onResponse(response);
    }
}
