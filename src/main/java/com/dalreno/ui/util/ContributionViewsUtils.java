/*
 * Static helpers that fill the views of one contribution item. They set a state icon, a state
 * label and its checked flag from an int state code. They split a date-time string into year,
 * month-day and weekday. They set the content text, and show a prefixed reply or hide it when
 * there is none. Thumbnail filling is handed to ThumbnailGroupUtils.
 */
package com.dalreno.ui.util;

import android.support.v7.widget.GridLayout;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalreno.R;
import com.dalreno.model.PictureInfo;
import com.dalreno.util.TimeStampUtils;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.util.List;

public class ContributionViewsUtils {
    /**
     * Slot 0 receives a drawable id and slot 1 a string id. The returned flag, true only for state
     * 2, becomes the label's checked state.
     */
    public static void setState(ImageView stateEmotion, CheckedTextView stateText, int state) {
        int[] stateResId = new int[2];
        stateText.setChecked(getStateResourceIds(state, stateResId));
        stateText.setText(stateResId[1]);
        stateEmotion.setImageResource(stateResId[0]);
    }

    /**
     * Only null or zero-length arrays are rejected. Index 1 is written next, so callers must pass
     * at least two slots.
     */
    private static boolean getStateResourceIds(int state, int[] resIds) {
        if (resIds == null || resIds.length == 0)
            throw new IllegalArgumentException();
        // These defaults remain for any state outside 0–4: a state of 7 shows the normal icon with
        // the "sending" label.
        resIds[0] = R.drawable.emotion_normal;
        resIds[1] = R.string.contribute_state_sending;
        boolean locked = false;

        switch (state) {
        case 0:
            resIds[0] = R.drawable.emotion_normal;
            resIds[1] = R.string.contribute_state_sent;
            break;
        case 1:
            resIds[0] = R.drawable.emotion_normal;
            resIds[1] = R.string.contribute_state_checked;
            break;
        case 2:
            resIds[0] = R.drawable.emotion_high;
            resIds[1] = R.string.contribute_state_adopted;
            locked = true;
            break;
        case 3:
            resIds[0] = R.drawable.emotion_low;
            resIds[1] = R.string.contribute_state_rejected;
            break;
        case 4:
            resIds[0] = R.drawable.emotion_reply;
            resIds[1] = R.string.contribute_state_reply;
            break;
        }

        return locked;
    }

    public static void setTimestamp(TextView yText, TextView mText, TextView wText, String datetime) {
        // Timestamp.valueOf throws IllegalArgumentException on a string not in "yyyy-MM-dd
        // HH:mm:ss[.f]" form, and nothing here catches it.
        String[] datetimeArray = getTimestamp(datetime);
        if(datetimeArray != null && datetimeArray.length == 3){
            yText.setText(datetimeArray[0]);
            mText.setText(datetimeArray[1]);
            wText.setText(datetimeArray[2]);
        }
    }

    /**
     *
     * @param datetime the original date in the form "yyyy-MM-dd HH:mm:ss"
     * @return a three's String[] IN ORDER { yyyy, MM-dd, EEE }
     */
    private static String[] getTimestamp(String datetime){
        // '@' is not a pattern letter, so the formatter copies it literally. Splitting on it
        // yields exactly the three parts year, month-day and weekday.
        DateFormat df = TimeStampUtils.getCustomDateFormat("yyyy@MM-dd@EEE");
        return df.format(Timestamp.valueOf(datetime)).split("@");
    }

    public static void setContent(TextView contentText, String content) {
        contentText.setText(content);
    }

    public static void setReply(TextView replyText, String reply) {
        // A null or empty reply hides the view entirely, so no empty prefixed line is left behind.
        if(reply == null || reply.isEmpty()){
            replyText.setVisibility(View.GONE);
        }else{
            replyText.setVisibility(View.VISIBLE);
            String replyPrefix = "十几岁回复：";
            StringBuilder builder = new StringBuilder(replyPrefix).append(reply);
            reply = builder.toString();
            replyText.setText(reply);
        }
    }

    public static void setPictureInfoList(GridLayout thumbnailGroup,
                             List<PictureInfo> pictureInfoList) {
        ThumbnailGroupUtils.setPictureInfos(thumbnailGroup, pictureInfoList);
    }
}
