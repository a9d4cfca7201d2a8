package com.fenrera.crossword;

import com.a.b.a.d;
import com.a.b.i;
import com.a.b.k;
import com.a.b.m;

import java.util.HashMap;
import java.util.Map;

class VolleyFileRequest extends k<byte[]>
{
    private Map<String, String> mParams;
    private final m.b_2<byte[]> mListener;
    /**
     * Filled when the response is parsed; null until then.
     */
    public Map<String, String> responseHeaders;

    public VolleyFileRequest(String url, m.b_2<byte[]> listener, m.a_2 errorListener, HashMap<String, String> params) {
        super(0, url, errorListener);
        setShouldCache(false);
        mListener = listener;
        mParams = params;
    }


    /**
     * Returns the caller's map itself, so changes the caller makes to it later are sent too.
     */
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
    protected m<byte[]> parseNetworkResponse(i response)
    {
        this.responseHeaders = response.c;
        return new m<>(response.b, d.a(response));
    }


}
