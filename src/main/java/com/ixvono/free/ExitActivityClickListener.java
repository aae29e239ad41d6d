/*
 * Dialog button handler that closes the feedback screen by finishing the activity held by the
 * given feedback listener, whichever button was pressed.
 */
package com.ixvono.free;

import android.content.DialogInterface;

class ExitActivityClickListener implements DialogInterface.OnClickListener
{
    final FeedbackSubmitListener holder;

    ExitActivityClickListener(FeedbackSubmitListener feedbacksubmitlistener)
    {
        holder = feedbacksubmitlistener;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        holder.feedbackActivity.finish();
    }
}
