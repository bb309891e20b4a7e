/*
 * Base dialog fragment that shows in-app content of one type and category, leaving the layout and
 * its refresh to subclasses. initialiseFragment loads the usable content from InAppContentManager
 * and stores type, category and count both in fields and in the arguments bundle, so onCreateView
 * can restore them when the fragment is recreated. The content list itself is carried through the
 * saved-instance state. The show overloads open the fragment full screen only when content exists.
 * refresh reloads the content and redraws the view if it is visible and the list has changed.
 * sendOpenEvent reports an open and marks the content as seen, but only for content not already
 * seen.
 */
package com.melvarel.sdk;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import java.util.ArrayList;
import java.util.Hashtable;

abstract class SMInAppContentFragment extends DialogFragment {
    private WebServiceManager webServiceManager;

    /**
     * Keys for the saved-instance bundle, holding the full-screen flag and the content list.
     */
    final String CONTENT = "Content";
    final String IS_FULL_SCREEN = "IsFullScreen";

    /**
     * Argument keys are static because the static initialiseFragment writes them.
     */
    final static String CONTENT_TYPE = "ContentType";
    final static String CONTENT_CATEGORY = "ContentCategory";
    final static String CONTENT_COUNT = "ContentCount";

    boolean fullScreen = false;
    int count = 1;
    String category = null;
    SMContentType type = null;
    /**
     * Null until initialiseFragment or saved state fills it; hasContent treats null and empty the
     * same.
     */
    ArrayList<SMInAppContent> contents = null;

    abstract void executeRefresh(View fragmentView);
    abstract View getInitialisedView(LayoutInflater inflater, ViewGroup container);

    InAppContentManager getInAppContentManager() {
        return new InAppContentManager();
    }

    ButtonFactory getButtonFactory() {
        return new ButtonFactory(getActivity());
    }

    /**
     * Built from getActivity on first use, so the first call must happen while the fragment is
     * attached.
     */
    WebServiceManager getWebServiceManager() {
        if (webServiceManager == null) {
            webServiceManager = new WebServiceManager(getActivity());
        }

        return webServiceManager;
    }

    SMEventPushOpened getEventPushOpened(String id, Hashtable<String, String> data, SMInAppContent.DisplayMode displayMode) {
        return new SMEventPushOpened(id, data, displayMode);
    }

    /**
     * Content is loaded at once, before the fragment is attached, so show can tell whether there
     * is anything to display; type must be non-null because its value is stored.
     */
    static void initialiseFragment(SMInAppContentFragment fragment, SMContentType type, String category, int count) {
        Bundle arguments = new Bundle();
        arguments.putInt(CONTENT_TYPE, type.getValue());
        arguments.putString(CONTENT_CATEGORY, category);
        arguments.putInt(CONTENT_COUNT, count);
        fragment.setArguments(arguments);

        InAppContentManager manager = fragment.getInAppContentManager();
        fragment.contents = manager.getUsableContent(category, type, count);
        fragment.count = count;

        fragment.category = category;
        fragment.type = type;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The arguments overwrite the fields on every view creation, which restores type, category
        // and count after the system recreates the fragment with default field values.
        Bundle arguments = getArguments();
        SMContentType type = SMContentType.fromInteger(arguments.getInt(CONTENT_TYPE));
        String category = arguments.getString(CONTENT_CATEGORY);
        int count = arguments.getInt(CONTENT_COUNT);

        View view = null;

        this.type = type;
        this.count = count;
        this.category = category;

        // The content list comes from saved state only after recreation; on first creation the
        // list loaded by initialiseFragment is used.
        if (savedInstanceState != null) {
            fullScreen = savedInstanceState.getBoolean(IS_FULL_SCREEN);
            contents = (ArrayList<SMInAppContent>) savedInstanceState.getSerializable(CONTENT);
        }

        // A null type or an empty list yields a null view, so nothing is drawn.
        if (type != null && hasContent()) {
            try {
                view = getInitialisedView(inflater, container);

                // The close button is made visible only in full-screen mode, which is set by the
                // show overloads.
                if(fullScreen) {
                    ImageButton closeBtn = (ImageButton) view.findViewById(R.id.sm_close_button);
                    closeBtn.setVisibility(View.VISIBLE);
                    closeBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismiss();
                        }
                    });
                }
            } catch (Exception ex) {
                SMLog.e("SM_SDK", getString(R.string.sm_error_iac_creating_fragment_layout), ex);
            }
        }else{
            SMLog.d("SM_SDK", getString(R.string.sm_iac_no_content, category));
        }

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(IS_FULL_SCREEN, fullScreen);
        // The list is stored as a Serializable, and each SMInAppContent writes its own fields
        // through writeExternal.
        outState.putSerializable(CONTENT, contents);

        superOnSaveInstanceState(outState);
    }

    void superOnSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void show(FragmentManager manger, String tag) {
        // setStyle runs before the dialog is shown so the full-screen style takes effect; without
        // content the call only logs.
        if (hasContent()) {
            fullScreen = true;
            setStyle(DialogFragment.STYLE_NO_FRAME, R.style.SMFullScreenDialog);
            superShow(manger, tag);
        } else {
            SMLog.d("SM_SDK", String.format("No content for the category \"%s\"", this.category));
        }
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        // Stays -1 when nothing is shown, in place of a back-stack id.
        int identifier = -1;

        if (hasContent()) {
            fullScreen = true;
            setStyle(DialogFragment.STYLE_NO_FRAME, R.style.SMFullScreenDialog);
            identifier = superShow(transaction, tag);
        } else {
            SMLog.d("SM_SDK", String.format("No content for the category \"%s\"", this.category));
        }

        return identifier;
    }

    void superShow(FragmentManager manger, String tag) {
        super.show(manger, tag);
    }

    int superShow(FragmentTransaction transaction, String tag) {
        return super.show(transaction, tag);
    }

    public boolean hasContent() {
        return contents != null && contents.size() > 0;
    }

    public String getContentCategory() {
        return category;
    }

    public SMContentType getContentType() {
        return type;
    }

    public int getContentCount() {
        return contents == null ? 0 : contents.size();
    }

    public void refresh() {
        try {
            InAppContentManager manager = getInAppContentManager();
            ArrayList<SMInAppContent> usableContent = manager.getUsableContent(category, type, count);

            // ArrayList.equals compares items in order through SMInAppContent.equals, which uses
            // ids, so the same ids in the same order count as unchanged and are not redrawn; a
            // null result is ignored.
            if (usableContent != null && !usableContent.equals(contents)) {
                contents = usableContent;

                // The new list is kept even when the fragment is hidden, so a later view creation
                // uses it.
                if (isVisible() && hasContent()) {
                    View view = getView();

                    if (view != null) {
                        executeRefresh(view);
                    }
                }
            }
        } catch (Exception ex) {
            SMLog.e("SM_SDK", "An error occurred while refreshing the In App Content", ex);
        }
    }

    void sendOpenEvent(SMInAppContent content) {
        // Content already marked seen sends no second event; otherwise the event is sent before
        // the manager marks the content.
        if (!content.seen) {
            SMEventPushOpened event = getEventPushOpened(content.id, content.data, content.displayMode);
            getWebServiceManager().sendEvent(event);

            InAppContentManager manager = getInAppContentManager();
            manager.markAsSeen(content);
        }
    }
}
