/*
 * Rating dialog that shows one of five panes from a single layout at a time: initial choice, exit
 * confirmation, Play Store, comment and thanks. changeView swaps panes and rewires the shared
 * close button, so closing does something different on each pane. "Satisfied" leads to the store
 * pane; "neutral" and "unsatisfied" lead to a comment pane for logged-in users, and the comment is
 * sent to the server with the user's email. Outcomes are recorded through RatingAppManager, and
 * operationInProgress blocks closing while a comment request is pending.
 */
package com.jaltatia.rating;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jaltatia.CDLApplication;
import com.jaltatia.rest.responses.IncidenceResponse;
import com.jaltatia.utils.LogUtil;
import com.jaltatia.utils.Utils;
import com.talrenix.R;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class RatingFragment extends Fragment {

    private View initialView;
    private ImageButton closeButton;
    private View exitView;
    private View playStoreView;
    private View commentView;
    private View thanksView;
    /**
     * Records which button opened the comment pane; it is sent along with the comment.
     */
    private boolean isNeutral;
    /**
     * True while registerIncidence is pending. closeFragment, handleBackPressed and the comment
     * pane's close button do nothing while it is set.
     */
    private boolean operationInProgress;
    private TextView title;
    private TextView subtitle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.rating_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // setupHeader must run first: setupInitialView writes to title and subtitle, and
        // changeView replaces closeButton's listener.
        setupHeader(view);
        setupInitialView(view);
        setupExitView(view);
        setupPlayStoreView(view);
        setupCommentView(view);
        setupThanksView(view);
    }

    private void setupHeader(View rootView) {
        title = (TextView) rootView.findViewById(R.id.title_rating);
        subtitle = (TextView) rootView.findViewById(R.id.subtitle_rating);
        closeButton = (ImageButton) rootView.findViewById(R.id.button_close_rating);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.d("button close");
                // On the initial pane, close does not close the dialog; it opens the exit
                // confirmation.
                changeView(initialView, exitView);
            }
        });
    }

    private void setupInitialView(final View rootView) {
        initialView = rootView.findViewById(R.id.initial_view);
        initialView.setVisibility(View.VISIBLE);

        title.setText(R.string.title_initial_view);
        subtitle.setText(R.string.subtitle_initial_view);

        rootView.findViewById(R.id.button_satisfied).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.d("button satisfied");
                changeView(initialView, playStoreView);
            }
        });

        rootView.findViewById(R.id.button_neutral).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.d("button neutral");
                // Neutral and unsatisfied require a logged-in user, since the comment is sent with
                // the session user's email. Otherwise a message is shown and the pane stays.
                if (checkUserLogged()){
                    changeView(initialView, commentView);
                    title.setText(R.string.title_comment_view_neutral);
                    subtitle.setText(R.string.subtitle_comment_view_neutral);
                    isNeutral = true;
                }
            }
        });

        rootView.findViewById(R.id.button_unsatisfied).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.d("button unsatisfied");
                if (checkUserLogged()) {
                    changeView(initialView, commentView);
                    title.setText(R.string.title_comment_view);
                    subtitle.setText(R.string.subtitle_comment_view);
                    isNeutral = false;
                }
            }
        });
    }

    private void setupExitView(View rootView){
        exitView = rootView.findViewById(R.id.exit_view);
        exitView.setVisibility(View.INVISIBLE);

        rootView.findViewById(R.id.button_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.d("button yes");
                // Records only a dismissal, which makes track keep the flag off until a new
                // version resets it.
                RatingAppManager.userDidDismiss();
                closeFragment();
            }
        });

        rootView.findViewById(R.id.button_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.d("button no");
                // Records both a rating and a dismissal. track checks the rated state first, so it
                // stops at that branch for this version.
                RatingAppManager.trackUserDidRate();
                RatingAppManager.userDidDismiss();
                closeFragment();
            }
        });
    }

    private void setupPlayStoreView(View rootView) {
        playStoreView = rootView.findViewById(R.id.play_store_view);
        playStoreView.setVisibility(View.INVISIBLE);
        rootView.findViewById(R.id.go_play_store).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.d("button go play store");
                final boolean isGometKnockOut = RatingAppManager.userDidRateSatisfied(getActivity());
                // Closes only when userDidRateSatisfied returned true, that is, when connected.
                // Offline, the pane stays so the user can retry.
                if (isGometKnockOut) {
                    closeFragment();
                }
            }
        });
    }

    private void setupCommentView(View rootView) {
        commentView = rootView.findViewById(R.id.comment_view);
        commentView.setVisibility(View.INVISIBLE);

        final EditText editText = (EditText) rootView.findViewById(R.id.text_comment);
        final Button button = (Button) rootView.findViewById(R.id.button_send_comment);
        final ProgressBar progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar_rating);
        progressBar.setVisibility(View.GONE);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String comment = editText.getText().toString();
                final String email = CDLApplication.getInstance().getSessionManager().getUser().getEmail();

                // Rejects empty and whitespace-only input; for example "  \n" becomes "" once all
                // whitespace is removed.
                if (comment.length() == 0 || comment.replaceAll("\\s+", "").length() == 0){
                    Crouton.makeText(getActivity(), R.string.msg_need_comment, Style.INFO).show();
                }else{
                    if (email != null && !email.isEmpty()) {
                        //Progress during request
                        progressBar.setVisibility(View.VISIBLE);
                        button.setVisibility(View.GONE);
                        editText.setEnabled(false);
                        operationInProgress = true;

                        CDLApplication.getInstance().getRestClient().registerIncidence(email, isNeutral, comment, new Callback<IncidenceResponse>() {
                            @Override
                            public void success(IncidenceResponse r, Response response) {
                                // Controls are restored before the result is checked, so the user
                                // can retry after a rejected response.
                                progressBar.setVisibility(View.GONE);
                                button.setVisibility(View.VISIBLE);
                                editText.setEnabled(true);
                                operationInProgress = false;

                                try {
                                    if (r != null && r.isValid()) {
                                        LogUtil.i("Register incidence OK");
                                        // Only a valid response marks the user as rated and moves
                                        // on to the thanks pane.
                                        RatingAppManager.trackUserDidRate();
                                        changeView(commentView, thanksView);
                                        hideKeyboard();
                                    } else {
                                        LogUtil.i("Register incidence ERROR: " + Utils.convertResponseToString(response));
                                        Crouton.makeText(getActivity(), R.string.msg_error_send_incidence, Style.ALERT).show();
                                    }
                                } catch (Exception e) {
                                    LogUtil.e(e);
                                }
                            }

                            @Override
                            public void failure(RetrofitError retrofitError) {
                                LogUtil.w("Register incidence error: " + retrofitError.getMessage());
                                progressBar.setVisibility(View.GONE);
                                button.setVisibility(View.VISIBLE);
                                editText.setEnabled(true);
                                operationInProgress = false;
                                try{
                                    Crouton.makeText(getActivity(), R.string.msg_error_internet, Style.ALERT).show();
                                } catch (Exception e) {
                                    LogUtil.e(e);
                                }
                            }
                        });

                    } else {
                        // Reached when the session user has no email; the comment is not sent.
                        LogUtil.w("Register incidence ERROR: email or comment null", new Exception());
                        Crouton.makeText(getActivity(), R.string.msg_error_send_incidence, Style.ALERT).show();
                    }
                }
            }
        });
    }

    private void setupThanksView(View rootView){
        thanksView = rootView.findViewById(R.id.thanks_view);
        thanksView.setVisibility(View.INVISIBLE);
    }

    /**
     * Does nothing while a request is pending. Otherwise it hides the keyboard and removes this
     * fragment, logging any failure of the transaction.
     */
    public void closeFragment() {
        if (!operationInProgress) {
            hideKeyboard();
            try {
                getFragmentManager().beginTransaction().remove(this).commit();
            } catch (Exception e) {
                LogUtil.e(e);
            }
        }
    }

    private void hideKeyboard(){
        // commentView is null before onViewCreated, so the keyboard can only be hidden after
        // setup.
        if (commentView != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(commentView.getWindowToken(), 0);
        }
    }

    /**
     * Hides origin, shows destiny, then picks the header text and close behaviour by which pane
     * destiny is. For the comment pane, the title is left as set by the button that opened it.
     */
    private void changeView(final View origin, final View destiny){
        origin.setVisibility(View.INVISIBLE);
        destiny.setVisibility(View.VISIBLE);

        if (destiny.equals(exitView)) {
            title.setText(R.string.title_exit_view);
            subtitle.setText(R.string.subtitle_exit_view);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RatingAppManager.userDidDismiss();
                    closeFragment();
                }
            });
        } else if (destiny.equals(playStoreView)) {
            title.setText(R.string.title_store_view);
            subtitle.setText(R.string.subtitle_store_view);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RatingAppManager.userDidDismiss();
                    closeFragment();
                }
            });
        } else if (destiny.equals(commentView)) {
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing the comment pane records neither a dismissal nor a rating, so a
                    // later track call can enable the prompt again once a threshold is reached.
                    if (!operationInProgress) {
                        changeView(commentView, thanksView);
                        closeFragment();
                    }
                }
            });
        } else if (destiny.equals(thanksView)) {
            title.setText(R.string.title_thanks_view);
            subtitle.setText(R.string.subtitle_thanks_view);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reached only after a successful comment or from the comment pane's close, so
                    // nothing further is recorded here.
                    closeFragment();
                }
            });
        }
    }

    /**
     * Shows a register message when no user is logged in, and returns the login state to the
     * caller.
     */
    private boolean checkUserLogged(){
        final boolean isUserLogged = CDLApplication.getInstance().getSessionManager().isUserLogged();
        if (!isUserLogged){
            Crouton.makeText(getActivity(), R.string.msg_need_register, Style.INFO).show();
        }
        return isUserLogged;
    }

    /**
     * Back records a dismissal from any pane, including the thanks pane. It returns true in every
     * case, even while a request is pending, when it does nothing else.
     */
    public boolean handleBackPressed() {
        if (!operationInProgress) {
            RatingAppManager.userDidDismiss();
            closeFragment();
        }
        return true;
    }
}
