// Stand-in for the Facebook SDK's CallbackManager: the activities forward every activity result
// to it. The stand-in's sign-in never opens a screen of its own (LoginManager answers its
// callback directly), so no activity result belongs to it and onActivityResult reports false.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
