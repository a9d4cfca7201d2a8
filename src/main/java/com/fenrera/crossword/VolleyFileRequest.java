/*
 * Sends a Volley GET request with caching turned off and hands the raw response body as bytes to
 * the given listener. The response headers are kept in a public field for the caller.
 */
package com.fenrera.crossword;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.HashMap;
import java.util.Map;

class VolleyFileRequest extends Request<byte[]>
{
    private Map<String, String> mParams;
    private final Response.Listener<byte[]> mListener;
    /**
     * Null until parseNetworkResponse has handled a response.
     */
    public Map<String, String> responseHeaders;

    public VolleyFileRequest(String url, Response.Listener<byte[]> listener, Response.ErrorListener errorListener, HashMap<String, String> params) {
        super(Method.GET, url, errorListener);
        setShouldCache(false);
        mListener = listener;
        mParams = params;
    }


    @Override
    protected Map<String, String> getParams()
    {
        return mParams;
    }


    @Override
    protected void deliverResponse(byte[] bytes)
    {
        mListener.onResponse(bytes);
    }

    @Override
    protected Response<byte[]> parseNetworkResponse(NetworkResponse response)
    {
        this.responseHeaders = response.headers;
        return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
    }


}
