package com.ixvono.free;

import android.content.DialogInterface;

class UpdateDismissClickListener implements DialogInterface.OnClickListener {

    final QUpdateDialog dialog;
    
    /**
     * @param updateDialog 升级对话框
     */
    UpdateDismissClickListener(QUpdateDialog updateDialog)  {
        dialog = updateDialog;
    }
    
    /**
     * 单击事件处理
     * @param dialogInterface DialogInterface
     * @param which int
     */
    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // Any button closes the whole update screen, not only the dialog.
        dialog.finish();
    }
}
