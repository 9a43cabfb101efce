/*
 * Declares an activity with no members of its own; all of its behaviour comes from
 * AppCompatActivity.
 */
package in.weldato.teercounterapp.Activity;

import android.support.v7.app.AppCompatActivity;

public class ChatRoomActivity extends AppCompatActivity {
}
