package com.duowan.mobile.netroid.request;

import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.Request;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;

/**
 * Stands in for Netroid's JsonObjectRequest (com.duowan.mobile.netroid.request, not served): a
 * GET (or, with a JSON body, a POST) whose response is read as a JSON object.
 */
public class JsonObjectRequest extends Request<JSONObject> {

    private final byte[] body;

    public JsonObjectRequest(String url, JSONObject jsonRequest, Listener<JSONObject> listener) {
        super(url, listener);
        body = jsonRequest == null ? null : jsonRequest.toString().getBytes(StandardCharsets.UTF_8);
    }

    @Override
    protected String getBodyContentType() {
        return body == null ? null : "application/json; charset=utf-8";
    }

    @Override
    protected long getBodyLength() {
        return body == null ? -1 : body.length;
    }

    @Override
    protected void writeBody(OutputStream out) throws IOException {
        out.write(body);
    }

    @Override
    protected JSONObject parseResponse(HttpURLConnection connection) throws IOException, NetroidError {
        String text = new String(readAll(connection.getInputStream()), charsetOf(connection));
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            throw new NetroidError(e);
        }
    }
}
