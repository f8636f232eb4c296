/*
 * Builds tabs on a TabActivity's TabHost. Each tab launches a given Activity class and shows an
 * indicator, inflated from a layout, that carries the tab's title.
 */
package dk.nornevo.controllers;

import android.app.TabActivity;
import android.content.Intent;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import dk.nornevo.R;

public class TabViewController extends ViewController {

    public TabViewController(TabActivity context) {
        // Inflates the tabhost layout without a parent and uses it as this controller's view.
        this(context, context.getLayoutInflater().inflate(R.layout.nornevo_tabhost, null));
    }

    public TabViewController(TabActivity context, View view) {
        super(context, view);
    }

    public void addActivityTab(String title, Class<?> activity) {
        View tabindicator = this.mContext.getLayoutInflater().inflate(R.layout.nornevo_tab_indicator, null);
        TextView tabtitle = (TextView)tabindicator.findViewById(R.id.nornevo_tab_title);
        tabtitle.setText(title);

        // The cast relies on mContext being the TabActivity given to the constructor. The host is
        // taken from that activity, not from mView.
        TabHost tabhost = ((TabActivity)this.mContext).getTabHost();
        Intent intent = new Intent().setClass(this.mContext, activity);
        // The tag is the title plus "_tab", so two tabs with the same title get the same tag.
        TabHost.TabSpec spec = tabhost.newTabSpec(title + "_tab")
            .setIndicator(tabindicator).setContent(intent);
        tabhost.addTab(spec);
    }
}
