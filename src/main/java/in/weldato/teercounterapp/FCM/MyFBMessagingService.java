/*
 * A messaging service with no overrides, so the library's default handling applies.
 */
package in.weldato.teercounterapp.FCM;

import com.google.firebase.messaging.FirebaseMessagingService;

public class MyFBMessagingService extends FirebaseMessagingService {
}
