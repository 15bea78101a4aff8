// Stand-in for the Facebook SDK's GraphRequest: only the "me" request. There is no Graph server;
// the reply is built from the account the access token was issued for (see LoginManager), and
// only the fields named in the "fields" parameter are kept (all of them when none is given).
// The reply reaches the callback on the main looper, as an asynchronous request would.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    /** The app id the stand-in answers in ids_for_business. */
    static final String APP_ID = "100000000000001";

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        final JSONObject me = buildMe();
        // Built before posting, so the callback always gets a reply, never an error or network
        // failure as Facebook's can.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(me, new GraphResponse(me));
            }
        });
    }

    private JSONObject buildMe() {
        String id = accessToken.getUserId();
        String json = "{\"id\":" + JSONObject.quote(id)
                + ",\"name\":" + JSONObject.quote(accessToken.getName())
                + ",\"picture\":{\"data\":{\"url\":" + JSONObject.quote(accessToken.getPictureUrl()) + "}}"
                + ",\"ids_for_business\":{\"data\":[{\"id\":" + JSONObject.quote(id)
                + ",\"app\":{\"id\":" + JSONObject.quote(APP_ID) + "}}]}"
                + ",\"token_for_business\":" + JSONObject.quote("tfb" + id)
                + "}";
        try {
            JSONObject all = new JSONObject(json);
            String fields = parameters == null ? null : parameters.getString("fields");
            if (fields == null) {
                return all;
            }
            JSONObject asked = new JSONObject();
            for (String field : fields.split(",")) {
                String name = field.trim();
                int cut = name.length();
                // A field like "picture.type(large)" is cut to "picture", and the whole stored
                // value is returned. The Graph API would apply the modifier, which is ignored
                // here.
                for (char c : new char[]{'.', '(', '{'}) {
                    int at = name.indexOf(c);
                    if (at >= 0 && at < cut) {
                        cut = at;
                    }
                }
                name = name.substring(0, cut);
                if (all.has(name)) {
                    asked.put(name, all.get(name));
                }
            }
            return asked;
        } catch (JSONException e) {
            throw new FacebookException(e.getMessage());
        }
    }
}
