/*
 * Manages the device's mobile APN entries through the telephony carriers content provider.
 * setupLayout inflates one of two layouts depending on the language, and wires three buttons only
 * when the language is ZH or zh. One button opens a context menu whose items, built in
 * onCreateContextMenu with ids 0 to 2, are handled in onContextItemSelected: it creates an
 * operator-specific APN through ApnHelper unless one with that title already exists. The other two
 * button listeners receive this activity. backupApns and restoreApns share the file apnlist.xml in
 * the app's files directory, and restore expects the tree layout that backup writes.
 */
package com.ixvono.free;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ixvono.free.core.ApnHelper;
import com.ixvono.free.core.ApnConfig;
import com.ixvono.free.views.BaseTitleView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParserException;

import unnamed.DataNode;
import unnamed.DataUsageUtils;
import unnamed.XmlTreeParser;
import unnamed.XmlTreeWriter;

/**
 * The activity keeps no fields of its own; setupLayout fills the titleLayout and contentLayout it
 * gets from NetBaseActivity.
 */
public class FashtionActivity extends NetBaseActivity {
    /**
     * Looks up a string resource by id; restoreApns, onContextItemSelected and onCreateContextMenu
     * use it for toast and menu text.
     */
    private String getStringRes(int id) {
        return getResources().getString(id);
    }

    // Writes the current APNs to apnlist.xml in the app's files directory
    final void backupApns() {
        ContentResolver resolver = getContentResolver();
        // restoreApns queries and writes the same provider URI; this method only reads from it.
        Uri carriers = Uri.parse("content://telephony/carriers");
        // The column order here fixes the cursor indices read below, from index 0 for _id to index
        // 13 for mmsport. Adding or reordering a column means renumbering every getString call in
        // the loop.
        String[] projection = new String[] {
                "_id", "name", "apn", "type", "server", "proxy", "port", "user", "password", "mcc", "mnc", "mmsc", "mmsproxy", "mmsport"
        };
        // The selection current=1 limits the backup to rows whose current flag is 1; rows with any
        // other value are not saved.
        Cursor cursor = resolver.query(carriers, projection, "current=1", null, null);
        // With no matching rows, or no APN store to ask (a null cursor), nothing is written and
        // no toast is shown, so an earlier apnlist.xml stays as it was.
        if (cursor != null && cursor.moveToFirst()) {

            // This is the root of the saved tree, and restoreApns walks its direct children, so
            // every APN must be added as a child of this node.
            DataNode apns = new DataNode("apnlist");
            do {
                // Each child tag name becomes the key that restoreApns reads with getChildValue,
                // so these names must stay in step with the restore code.
                DataNode apn = new DataNode("apn");
                apn.addChild(new DataNode("_id", cursor.getString(0)));
                apn.addChild(new DataNode("name", cursor.getString(1)));
                apn.addChild(new DataNode("apn", cursor.getString(2)));
                apn.addChild(new DataNode("type", cursor.getString(3)));
                apn.addChild(new DataNode("server", cursor.getString(4)));
                apn.addChild(new DataNode("proxy", cursor.getString(5)));
                apn.addChild(new DataNode("port", cursor.getString(6)));
                apn.addChild(new DataNode("user", cursor.getString(7)));
                apn.addChild(new DataNode("password", cursor.getString(8)));
                apn.addChild(new DataNode("mcc", cursor.getString(9)));
                apn.addChild(new DataNode("mnc", cursor.getString(10)));
                apn.addChild(new DataNode("mmsc", cursor.getString(11)));
                apn.addChild(new DataNode("mmsproxy", cursor.getString(12)));
                apn.addChild(new DataNode("mmsport", cursor.getString(13)));
                apns.addChild(apn);
            } while(cursor.moveToNext());
            // The whole tree is turned into a string before the file is opened, so if toXml
            // throws, the previous apnlist.xml is not touched.
            XmlTreeWriter writer = new XmlTreeWriter();
            try {
                String xml = writer.toXml(apns);
                // Opening a FileOutputStream without append truncates any earlier apnlist.xml, so
                // each backup replaces the previous one rather than adding to it.
                FileOutputStream fos = new FileOutputStream(new File(getFilesDir().getAbsoluteFile(), "apnlist.xml"));
                try {
                    fos.write(xml.getBytes("UTF-8"));
                } finally {
                    // Closing in finally releases the file even when write throws; that exception
                    // still reaches the catch below.
                    fos.close();
                }
                // The success toast runs only after close has returned, because an exception from
                // close also jumps to the catch.
                Toast.makeText(this, getResources().getString(R.string.save), Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                // Any exception from serializing, opening, encoding, writing or closing ends here
                // with the savefail toast.
                Toast.makeText(this, getResources().getString(R.string.savefail), Toast.LENGTH_LONG).show();
            }
        }

        // The cursor is closed whether or not any rows were found; the check is needed because
        // query can return null.
        if (cursor != null) {
            cursor.close();
        }
    }

    // Reads apnlist.xml back and updates or inserts each saved APN
    final void restoreApns() {
        // This stays null if the file is missing, unreadable or not valid XML, and in all three
        // cases a failure toast shows and nothing below runs.
        DataNode apns = null;
        try {
            // Reads the file written by backupApns from the same files directory.
            FileInputStream fis = new FileInputStream(new File(getFilesDir().getAbsoluteFile(), "apnlist.xml"));
            XmlTreeParser parser = new XmlTreeParser();
            // parse returns null rather than throwing on XML it cannot read.
            apns = parser.parse(fis);
            fis.close();
            if (apns == null) {
                Toast.makeText(this, getResources().getString(R.string.restorefail2), Toast.LENGTH_LONG).show();
            }
        } catch (FileNotFoundException e1) {
            Toast.makeText(this, getResources().getString(R.string.restorefail1), Toast.LENGTH_LONG).show();
        } catch (IOException e1) {
            Toast.makeText(this, getResources().getString(R.string.restorefail2), Toast.LENGTH_LONG).show();
        } catch (XmlPullParserException e) {
            // A parser exception only prints its stack trace; apns stays null, so the restore
            // block below is skipped.
            e.printStackTrace();
        }

        if (apns != null) {
            try {
                ContentResolver resolver = getContentResolver();
                ContentValues values;
                Uri carriers = Uri.parse("content://telephony/carriers");
                // Unlike the backup projection, this one adds current, which the loop reads by
                // column name rather than by index.
                String[] projection = new String[] {
                        "_id", "name", "apn", "type", "server", "proxy", "port", "user", "password", "mcc", "mnc", "mmsc", "mmsproxy", "mmsport", "current"
                };
                // Entries are restored in file order with one provider query each, so N saved APNs
                // mean N queries plus at most N updates or inserts.
                for (int i=0; i<apns.getChildCount(); i++) {
                    DataNode apn = apns.getChild(i);
                    // A row matches when either its _id or its name equals the saved value. An APN
                    // renamed on the device is still found by its saved _id, and one re-created
                    // under a new _id is found by name.
                    Cursor cursor = resolver.query(
                            carriers,
                            projection,
                            "_id=? or name=?",
                            new String[]{apn.getChildValue("_id"), apn.getChildValue("name")},
                            null);

                    // Only the first matching row is examined, even if the _id and the name match
                    // two different rows.
                    if (cursor != null && cursor.moveToFirst()) {
                        // A matching row whose current flag is nonzero is left as it is; only a
                        // row with current 0 is overwritten with the saved values.
                        if (cursor.getInt(cursor.getColumnIndex("current")) == 0) {
                            values = new ContentValues();
                            values.put("name", apn.getChildValue("name"));
                            values.put("apn", apn.getChildValue("apn"));
                            values.put("type", apn.getChildValue("type"));
                            values.put("server", apn.getChildValue("server"));
                            values.put("proxy",apn.getChildValue("proxy"));
                            values.put("port",apn.getChildValue("port"));
                            values.put("user",apn.getChildValue("user"));
                            values.put("password",apn.getChildValue("password"));
                            values.put("mcc",apn.getChildValue("mcc"));
                            values.put("mnc",apn.getChildValue("mnc"));
                            values.put("mmsc",apn.getChildValue("mmsc"));
                            values.put("mmsproxy",apn.getChildValue("mmsproxy"));
                            values.put("mmsport",apn.getChildValue("mmsport"));
                            // numeric is not stored in the backup but rebuilt by joining the two
                            // strings; for example, mcc "123" and mnc "45" give "12345".
                            values.put("numeric", apn.getChildValue("mcc")+apn.getChildValue("mnc"));
                            // Setting current to 1 puts the restored row back among the rows that
                            // backupApns selects.
                            values.put("current","1");
                            // The update targets the matched row by the _id read from column 0 of
                            // this cursor, not the saved _id, because the match may have come from
                            // the name.
                            resolver.update(carriers, values, "_id=?", new String[] {
                                    String.valueOf(cursor.getInt(0))
                            });
                        }
                        cursor.close();
                    } else {
                        cursor.close();
                        // No row matched, so a new row is inserted with the same fields; the saved
                        // _id is not part of the values.
                        values=new ContentValues();
                        values.put("name", apn.getChildValue("name"));
                        values.put("apn", apn.getChildValue("apn"));
                        values.put("type",apn.getChildValue("type"));
                        values.put("server", apn.getChildValue("server"));
                        values.put("proxy", apn.getChildValue("proxy"));
                        values.put("port", apn.getChildValue("port"));
                        values.put("user", apn.getChildValue("user"));
                        values.put("password", apn.getChildValue("password"));
                        values.put("mcc",apn.getChildValue("mcc"));
                        values.put("mnc",apn.getChildValue("mnc"));
                        values.put("mmsc",apn.getChildValue("mmsc"));
                        values.put("mmsproxy",apn.getChildValue("mmsproxy"));
                        values.put("mmsport",apn.getChildValue("mmsport"));
                        values.put("numeric",apn.getChildValue("mcc")+apn.getChildValue("mnc"));
                        values.put("current","1");
                        resolver.insert(carriers, values);
                    }
                }
                // If any query, update or insert throws, the remaining entries are skipped and
                // restorefail3 shows instead of this toast and the APN settings screen.
                Toast.makeText(this, getStringRes(R.string.restoreok), Toast.LENGTH_LONG).show();
                Intent mIntent = new Intent();
                // The explicit component in the com.android.settings package opens the platform
                // APN list so the restored entries can be seen. startActivity is inside the try,
                // so if it throws, restorefail3 shows after restoreok has already been shown.
                mIntent.setClassName("com.android.settings", "com.android.settings.ApnSettings");
                startActivity(mIntent);
            } catch (Exception ex) {
                Toast.makeText(this, getStringRes(R.string.restorefail3), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected void setupLayout(boolean useScroll) {
        // useScroll is handed to the base layout unchanged.
        super.setupLayout(useScroll);
        BaseTitleView title = new BaseTitleView(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleLayout.addView(title, params);
        title.getTitleText().setText(R.string.fashtion);
        LayoutInflater factory = LayoutInflater.from(this);
        View layoutView;
        // Only a language value of exactly ZH or zh selects fashtion_layout; a null value or any
        // other language gets fashion_layout1.
        if (DataUsageUtils.getLanguage() != null && ("ZH".equals(DataUsageUtils.getLanguage()) || "zh".equals(DataUsageUtils.getLanguage())))
        {
            layoutView = factory.inflate(R.layout.fashtion_layout, null);
        }
        else
        {
            layoutView = factory.inflate(R.layout.fashion_layout1, null);
        }
        // The inflated layout fills contentLayout with a 10 dp margin on every side, converted to
        // pixels by dpToPx.
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        p.setMargins(dpToPx(10), dpToPx(10), dpToPx(10), dpToPx(10));
        contentLayout.addView(layoutView, p);
        // These lookups run after the layout has been added to contentLayout, so findViewById can
        // reach the button ids inside it.
        LinearLayout createApnButton = (LinearLayout) findViewById(R.id.create_apn);
        LinearLayout backupButton = (LinearLayout) findViewById(R.id.btn_backup_apn);
        LinearLayout restoreButton = (LinearLayout) findViewById(R.id.btn_restore_apn);
        // The language test is repeated so that the buttons are wired only for the ZH/zh layout;
        // for any other language the three views get no listeners and no context menu.
        if (DataUsageUtils.getLanguage() != null && (DataUsageUtils.getLanguage().equals("ZH") || DataUsageUtils.getLanguage().equals("zh")))
        {
            // Registering createApnButton lets it open the menu built in onCreateContextMenu. The click
            // listener also receives createApnButton.
            registerForContextMenu(createApnButton);
            createApnButton.setOnClickListener(new FashtionContextMenuClickListener(this, createApnButton));
            backupButton.setOnClickListener(new FashtionBackupClickListener(this));
            restoreButton.setOnClickListener(new FashtionRestoreClickListener(this));
            // APN editing is disabled while airplane mode is on
            if(android.provider.Settings.System.getInt(getContentResolver(), android.provider.Settings.System.AIRPLANE_MODE_ON, 0) != 0)
            {
                // The airplane mode check runs once, when the layout is built, so changing
                // airplane mode later does not change whether these buttons are enabled.
                backupButton.setEnabled(false);
                createApnButton.setEnabled(false);
                restoreButton.setEnabled(false);
                Toast.makeText(this, this.getResources().getString(R.string.flymode), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // A window animation resource of 0 gives the window no enter or exit animation; this is
        // set again on every start.
        getWindow().setWindowAnimations(0);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Item ids 0, 1 and 2 are the ones added in onCreateContextMenu. Each branch tries
        // isCmccOperator, isUnicomOperator and isTelecomOperator in that order and does nothing
        // when none of them is true.
        if (item.getItemId() == 0) {

            if (ApnHelper.isCmccOperator(this)) {
                // Every branch follows this pattern: queryDefaultApns looks for APNs matching the
                // menu title and an APN type string. A non-empty result means one already exists,
                // so the apntext toast shows and nothing is saved; a null or empty result saves a
                // newly built APN.
                Vector<ApnConfig> apns = ApnHelper.queryDefaultApns(this, item.getTitle().toString(), "cmnet");
                if (apns != null && apns.size() > 0) {
                    Toast.makeText(this, getStringRes(R.string.apntext), Toast.LENGTH_LONG).show();
                } else {
                    // The menu item's title, chosen from string resources in onCreateContextMenu,
                    // is also passed to the builder, so the name searched for and the name saved
                    // are the same.
                    ApnHelper.saveApn(this, ApnHelper.buildCmnetApn(this, item.getTitle().toString()), true);
                    Toast.makeText(this, getStringRes(R.string.create_apn_success), Toast.LENGTH_LONG).show();
                }
            } else if (ApnHelper.isUnicomOperator(this)) {
                TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                // For isUnicomOperator the current network type picks the variant: UMTS selects
                // the 3gnet builder and any other type the uninet one. This matches the net2 and
                // net3 labels that onCreateContextMenu chose with the same test.
                if (tm.getNetworkType() == TelephonyManager.NETWORK_TYPE_UMTS) {
                    Vector<ApnConfig> apns = ApnHelper.queryDefaultApns(this, item.getTitle().toString(), "3gnet");
                    if (apns != null && apns.size() > 0) {
                        Toast.makeText(this, getStringRes(R.string.apntext), Toast.LENGTH_LONG).show();
                    } else {
                        ApnHelper.saveApn(this, ApnHelper.build3gnetApn(this, item.getTitle().toString()), true);
                        Toast.makeText(this, getStringRes(R.string.create_apn_success), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Vector<ApnConfig> apns = ApnHelper.queryDefaultApns(this, item.getTitle().toString(), "uninet");
                    if (apns != null && apns.size() > 0) {
                        Toast.makeText(this, getStringRes(R.string.apntext), Toast.LENGTH_LONG).show();
                    } else {
                        ApnHelper.saveApn(this, ApnHelper.buildUninetApn(this, item.getTitle().toString()), true);
                        Toast.makeText(this, getStringRes(R.string.create_apn_success), Toast.LENGTH_LONG).show();
                    }
                }
            } else if (ApnHelper.isTelecomOperator(this)) {
                Vector<ApnConfig> apns = ApnHelper.queryDefaultApns(this, item.getTitle().toString(), "ctnet");
                if (apns != null && apns.size() > 0) {
                    Toast.makeText(this, getStringRes(R.string.apntext), Toast.LENGTH_LONG).show();
                } else {
                    ApnHelper.saveApn(this, ApnHelper.buildCtwapApn(this, item.getTitle().toString()), true);
                    Toast.makeText(this, getStringRes(R.string.create_apn_success), Toast.LENGTH_LONG).show();
                }
            }
        } else if(item.getItemId() == 1) {
            // Item 1 mirrors item 0, using the wap-type strings and builders.
            if (ApnHelper.isCmccOperator(this)) {
                Vector<ApnConfig> apns = ApnHelper.queryDefaultApns(this, item.getTitle().toString(), "cmwap");
                if (apns != null && apns.size() > 0) {
                    Toast.makeText(this, getStringRes(R.string.apntext), Toast.LENGTH_LONG).show();
                } else {
                    ApnHelper.saveApn(this, ApnHelper.buildCmwapApn(this, item.getTitle().toString()), true);
                    Toast.makeText(this, getStringRes(R.string.create_apn_success), Toast.LENGTH_LONG).show();
                }
            } else if (ApnHelper.isUnicomOperator(this)) {
                TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                if (tm.getNetworkType() == TelephonyManager.NETWORK_TYPE_UMTS) {
                    Vector<ApnConfig> apns = ApnHelper.queryDefaultApns(this, item.getTitle().toString(), "3gwap");
                    if (apns != null && apns.size() > 0) {
                        Toast.makeText(this, getStringRes(R.string.apntext), Toast.LENGTH_LONG).show();
                    } else {
                        ApnHelper.saveApn(this, ApnHelper.build3gwapApn(this, item.getTitle().toString()), true);
                        Toast.makeText(this, getStringRes(R.string.create_apn_success), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Vector<ApnConfig> apns = ApnHelper.queryDefaultApns(this, item.getTitle().toString(), "uniwap");
                    if (apns != null && apns.size() > 0) {
                        Toast.makeText(this, getStringRes(R.string.apntext), Toast.LENGTH_LONG).show();
                    } else {
                        ApnHelper.saveApn(this, ApnHelper.buildUniwapApn(this, item.getTitle().toString()), true);
                        Toast.makeText(this, getStringRes(R.string.create_apn_success), Toast.LENGTH_LONG).show();
                    }
                }
            } else if (ApnHelper.isTelecomOperator(this)) {
                Vector<ApnConfig> apns = ApnHelper.queryDefaultApns(this, item.getTitle().toString(), "ctwap");
                if (apns != null && apns.size() > 0) {
                    Toast.makeText(this, getStringRes(R.string.apntext), Toast.LENGTH_LONG).show();
                } else {
                    ApnHelper.saveApn(this, ApnHelper.buildCtwapProxyApn(this, item.getTitle().toString()), true);
                    Toast.makeText(this, getStringRes(R.string.create_apn_success), Toast.LENGTH_LONG).show();
                }
            }
        } else if (item.getItemId() == 2) {
            // Item 2 creates MMS entries; unlike items 0 and 1, its isUnicomOperator branch does
            // not look at the network type.
            if (ApnHelper.isCmccOperator(this)) {
                Vector<ApnConfig> apns = ApnHelper.queryDefaultApns(this, item.getTitle().toString(), "cmwap");
                if (apns != null && apns.size() > 0) {
                    Toast.makeText(this, getStringRes(R.string.apntext), Toast.LENGTH_LONG).show();
                } else {
                    // The MMS builders for isCmccOperator and isUnicomOperator pass false as the
                    // last saveApn argument. The isTelecomOperator MMS builder and every builder
                    // for items 0 and 1 pass true.
                    ApnHelper.saveApn(this, ApnHelper.buildCmwapMmsApn(this, item.getTitle().toString()), false);
                    Toast.makeText(this, getStringRes(R.string.create_apn_success), Toast.LENGTH_LONG).show();
                }
            } else if (ApnHelper.isUnicomOperator(this)) {
                Vector<ApnConfig> apns = ApnHelper.queryDefaultApns(this, item.getTitle().toString(), "uniwap");
                if (apns != null && apns.size() > 0) {
                    Toast.makeText(this, getStringRes(R.string.apntext), Toast.LENGTH_LONG).show();
                } else {
                    ApnHelper.saveApn(this, ApnHelper.buildUniwapMmsApn(this, item.getTitle().toString()), false);
                    Toast.makeText(this, getStringRes(R.string.create_apn_success), Toast.LENGTH_LONG).show();
                }
            } else if (ApnHelper.isTelecomOperator(this)) {
                Vector<ApnConfig> apns = ApnHelper.queryDefaultApns(this, item.getTitle().toString(), "ctwap");
                if (apns != null && apns.size() > 0) {
                    Toast.makeText(this, getStringRes(R.string.apntext), Toast.LENGTH_LONG).show();
                } else {
                    ApnHelper.saveApn(this, ApnHelper.buildCtwapMmsApn(this, item.getTitle().toString()), true);
                    Toast.makeText(this, getStringRes(R.string.create_apn_success), Toast.LENGTH_LONG).show();
                }
            }
        }
        // The base result is returned even when the item was handled above.
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

        // The net1, wap1 and mms1 labels are the defaults. They are kept for isCmccOperator and
        // for any operator that none of the checks below recognizes.
        String itemN = getStringRes(R.string.net1);
        String itemW = getStringRes(R.string.wap1);
        String itemM = getStringRes(R.string.mms1);

        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        if (ApnHelper.isUnicomOperator(this)) {
            // This uses the same UMTS test as onContextItemSelected, so the net2/wap2 or net3/wap3
            // labels match the builder that will run; the mms2 label does not depend on network
            // type.
            if (tm.getNetworkType() == TelephonyManager.NETWORK_TYPE_UMTS) {
                itemN = getStringRes(R.string.net2);
                itemW = getStringRes(R.string.wap2);
            } else {
                itemN = getStringRes(R.string.net3);
                itemW = getStringRes(R.string.wap3);
            }
            itemM = getStringRes(R.string.mms2);
        }  else if (ApnHelper.isTelecomOperator(this)) {
            itemN = getStringRes(R.string.net4);
            itemW = getStringRes(R.string.wap4);
            itemM = getStringRes(R.string.mms3);
        }

        // The ids 0, 1 and 2 are what onContextItemSelected dispatches on. All three items use
        // group 0 and order 0.
        menu.add(0, 0, 0, itemN);
        menu.add(0, 1, 0, itemW);
        menu.add(0, 2, 0, itemM);

        super.onCreateContextMenu(menu, v, menuInfo);
    }
}
