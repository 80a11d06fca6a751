package net.caldetra.mea.model.dataStructures;

import net.caldetra.mea.constants.NotificationConst;

import org.json.JSONObject;

/**
 * A notification as the app holds it in memory, from a push or a beacon context hint.
 */
public class PushData {

    public final NotificationConst.eNotificationType mType;
    public String mReferenceId;
    public Long mConventionId;
    public String mMessage;
    public String mLink;
    public JSONObject mExtraPushDataJson;

    public PushData(NotificationConst.eNotificationType type) {
        mType = type;
    }
}
