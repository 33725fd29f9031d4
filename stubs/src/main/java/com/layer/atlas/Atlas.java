// Stand-in for the Atlas UI kit of the Layer chat SDK, which no registry serves; the SDK keeps
// conversations and messages in memory in this process.
package com.layer.atlas;

import android.graphics.drawable.Drawable;

import java.util.Map;

public class Atlas {

    /**
     * A user as shown in the chat screens.
     */
    public interface Participant {
        String getFirstName();

        String getLastName();

        String getProfileId();

        Drawable getAvatarDrawable();
    }

    /**
     * Looks up participants by user id.
     */
    public interface ParticipantProvider {
        /**
         * Adds the participants matching filter to result and returns it.
         */
        Map<String, Participant> getParticipants(String filter, Map<String, Participant> result);

        Participant getParticipant(String userId);
    }
}
