/*
 * Binds cached In-app Content items to HTML cards in a RecyclerView list: onCreateViewHolder
 * inflates a card and records the parent's width, and onBindViewHolder fills the title, the HTML
 * body and up to two link buttons. Clicks on the buttons go to a shared ButtonFactory, and every
 * bind reports the content as opened to the owning fragment.
 */
package com.melvarel.sdk;

import android.app.Activity;
import android.content.Context;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Html;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

class IACHtmlLayoutAdapter extends RecyclerView.Adapter<IACHtmlLayoutAdapter.IACHtmlViewHolder>
{
    Activity activity;
    SMInAppContentFragment fragment;
    /**
     * The list is stored as given, so the item count and the bound items follow whatever the
     * caller puts in it.
     */
    ArrayList<SMInAppContent> contents;
    ButtonFactory buttonFactory;

    LayoutInflater getLayoutInflater(Context context)
    {
        return LayoutInflater.from(context);
    }

    ContextThemeWrapper getContextThemeWrapper(Context context, int layout)
    {
        return new ContextThemeWrapper(context, layout);
    }

    Button getButton(Context context)
    {
        return new Button(context);
    }

    /**
     * Created on first use and then reused for every card this adapter binds.
     */
    ButtonFactory getButtonFactory()
    {
        if (this.buttonFactory == null)
        {
            this.buttonFactory = new ButtonFactory(this.activity);
        }

        return this.buttonFactory;
    }

    IACHtmlViewHolder getIACHtmlViewHolder(View view, int itemWidth)
    {
        return new IACHtmlViewHolder(view, itemWidth);
    }

    public IACHtmlLayoutAdapter(Activity activity, SMInAppContentFragment fragment, ArrayList<SMInAppContent> contents)
    {
        this.activity = activity;
        this.fragment = fragment;
        this.contents = contents;
    }

    @Override
    public int getItemCount()
    {
        return this.contents.size();
    }

    @Override
    public void onBindViewHolder(IACHtmlViewHolder viewHolder, int index)
    {
        // The lambdas below need the item as a final local so the click handlers act on the
        // content of this position.
        final SMInAppContent content = this.contents.get(index);

        viewHolder.title.setText(content.title);
        viewHolder.body.setText(Html.fromHtml(content.body.toString()));

        // Both buttons are hidden first because a recycled holder may still show buttons from the
        // content it held before.
        viewHolder.firstButton.setVisibility(View.GONE);
        viewHolder.secondButton.setVisibility(View.GONE);

        // With no links array both buttons stay hidden and the code falls through to the single
        // open event at the end.
        if (content.links != null)
        {
            final ButtonFactory buttonFactory = this.getButtonFactory();

            switch (content.links.length)
            {
                // An empty links array shows no buttons; the open event is sent here because the
                // return skips the call at the end.
                case 0:
                    this.fragment.sendOpenEvent(content);
                    return;

                // A single link only needs the first button, which is set up after the switch.
                case 1:
                    break;
                // With two or more links only the first two become buttons; the rest are not
                // shown.
                default:
                    float[] buttonHeightAndWidth = buttonFactory.getButtonMaxWidths(R.layout.sm_iac_link,
                            this.activity.getLayoutInflater(),
                            viewHolder.availableWidth,
                            content.links,
                            R.style.Melvarel_InAppContents_Html_CardLinkContainer,
                            R.style.Melvarel_InAppContents_Html_CardLink);

                    // When the second value returned by the measurement exceeds the first, the
                    // buttons are stacked vertically, otherwise placed side by side.
                    viewHolder.buttonContainer.setOrientation(buttonHeightAndWidth[1] > buttonHeightAndWidth[0]
                            ? LinearLayout.VERTICAL
                            : LinearLayout.HORIZONTAL);
                    viewHolder.secondButton.setVisibility(View.VISIBLE);
                    viewHolder.secondButton.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            buttonFactory.onButtonClick(content.links[1], content);
                        }
                    });
                    viewHolder.secondButton.setText(content.links[1].label);
                    break;
            }

            // Reached for one or more links, so links[0] always exists here.
            viewHolder.firstButton.setVisibility(View.VISIBLE);
            viewHolder.firstButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    buttonFactory.onButtonClick(content.links[0], content);
                }
            });
            viewHolder.firstButton.setText(content.links[0].label);
        }

        // Sent once per bind, which means again each time a card is bound while the list scrolls.
        this.fragment.sendOpenEvent(content);
    }

    @Override
    public IACHtmlViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
    {
        View view = this.getLayoutInflater(viewGroup.getContext()).inflate(R.layout.iac_html_card_layout,
                viewGroup,
                false);

        // The parent's width at creation time is kept in the holder and later passed to the button
        // measurement.
        return this.getIACHtmlViewHolder(view, viewGroup.getWidth());
    }

    /**
     * A holder for each card containing an In-app Content in HTML.
     */
    static class IACHtmlViewHolder extends RecyclerView.ViewHolder
    {
        // The main card view containing all elements.
        protected CardView view;
        // The In-app Content HTML title.
        protected TextView title;
        // The In-app Content HTML body.
        protected TextView body;
        protected int availableWidth;
        protected LinearLayout buttonContainer;
        protected Button firstButton;
        protected Button secondButton;

        public IACHtmlViewHolder(View viewHolder, int availableWidth)
        {
            super(viewHolder);
            // The root of the inflated layout must be a CardView or this cast throws a
            // ClassCastException.
            this.view = (CardView) viewHolder;

            this.title = (TextView) viewHolder.findViewById(R.id.sm_iac_html_title);
            this.body = (TextView) viewHolder.findViewById(R.id.sm_iac_html_body);
            this.availableWidth = availableWidth;
            this.buttonContainer = (LinearLayout) viewHolder.findViewById(R.id.sm_iac_html_button_container);
            this.firstButton = (Button) viewHolder.findViewById(R.id.sm_iac_html_first_button);
            this.secondButton = (Button) viewHolder.findViewById(R.id.sm_iac_html_second_button);
        }
    }
}
