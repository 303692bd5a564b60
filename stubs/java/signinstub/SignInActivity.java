package signinstub;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the sign-in screens of Google sign-in and Facebook login, whose services can't be
 * reached here. Started for a result, it answers at once with the account given by the settings
 * {@code zenverix.signin.name}, {@code zenverix.signin.email} and {@code zenverix.signin.id}
 * (extras "name", "email", "id"), or cancels when no account id is set. Needs
 * {@code <activity android:name="signinstub.SignInActivity" />} in the manifest.
 */
public class SignInActivity extends Activity {

    public static Intent intent(Context context) {
        return new Intent(context, SignInActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String id = System.getProperty("zenverix.signin.id");
        if (id == null || id.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent()
                    .putExtra("id", id)
                    .putExtra("name", System.getProperty("zenverix.signin.name"))
                    .putExtra("email", System.getProperty("zenverix.signin.email")));
        }
        finish();
    }
}
