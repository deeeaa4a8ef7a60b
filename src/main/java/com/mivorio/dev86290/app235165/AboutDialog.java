/*
 * Builds the application's about dialog from a themed layout, and can later refresh its analytics
 * notice. createAboutDialog inflates the layout through a ContextThemeWrapper, fills in the
 * version and developer labels, shows the separator and hides three other views. It then sets the
 * analytics notice from the current analytics setting, records a "Shown" event and wraps the view
 * in an AlertDialog with one OK button. updateAnalyticsNotice works on a dialog that already
 * exists, so the notice can follow a changed analytics setting. getVersionName reads the version
 * from the package manager.
 */
package com.mivorio.dev86290.app235165;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

/**
 * Generic about dialog.
 */
final class AboutDialog {

    /**
     * Creates an about dialog for the application. Displays a title, app
     * name, version number and developer name.
     */
    static AlertDialog createAboutDialog(final Context context) {
        // The title puts "About " before the app name, so an app named "Radio" gets the title
        // "About Radio".
        final String dialogTitle = String.format("About %s", context.getString(R.string.app_name));

        // The inflated view and the AlertDialog builder both use this wrapper, so both take the
        // AboutDialog style.
        final Context wrapper = new ContextThemeWrapper(context,
                R.style.AboutDialog);

        final View aboutView = View.inflate(wrapper,
                R.layout.about_dialog, null);

        // Every view lookup here is null-checked, so a layout without one of these ids still
        // builds a dialog and that part is just skipped.
        TextView versionLabel = (TextView) aboutView.findViewById(R.id.app_version);
        if (versionLabel != null) {
            // The version resource is passed through Html.fromHtml, so markup in it is rendered;
            // if the package lookup fails, the version argument is an empty string.
            versionLabel.setText(Html.fromHtml(context.getString(R.string.about_dialog_app_version, AboutDialog.getVersionName(context))));
        }

        TextView developerLabel = (TextView) aboutView.findViewById(R.id.app_developer);
        if (developerLabel != null) {
            // LinkMovementMethod makes links in the HTML text respond to taps; without it the
            // links would show but do nothing.
            developerLabel.setMovementMethod(LinkMovementMethod.getInstance());
            developerLabel.setText(Html.fromHtml(context.getString(R.string.about_dialog_developed_by_as_link)));
            developerLabel.setVisibility(View.VISIBLE);
        }

        final View lineView = aboutView.findViewById(R.id.about_separator);
        if (lineView != null) {
            lineView.setVisibility(View.VISIBLE);
        }

        final View mivorioView = aboutView.findViewById(R.id.about_mivorio);
        if (mivorioView != null) {
            mivorioView.setVisibility(View.GONE);
        }

        final View mivorioLogoView = aboutView.findViewById(R.id.mivorio_logo);
        if (mivorioLogoView != null) {
            mivorioLogoView.setVisibility(View.GONE);
        }

        final View mivorioNameView = aboutView.findViewById(R.id.mivorio_banner);
        if (mivorioNameView != null) {
            mivorioNameView.setVisibility(View.GONE);
        }

        final View analyticsNoticeView = aboutView.findViewById(R.id.analytics_notice);
        if (analyticsNoticeView != null) {
            analyticsNoticeView.setVisibility(AnalyticsUtil.isAnalyticsEnabled(context) ? View.VISIBLE : View.GONE);
        }

        // The event is recorded each time a dialog is built, before the caller shows it.
        AnalyticsUtil.trackEventAll("About Dialog", "Shown", null);

        // The OK button has a null listener, so tapping it only dismisses the dialog.
        return new AlertDialog.Builder(wrapper).setTitle(dialogTitle)
                .setView(aboutView).setPositiveButton(android.R.string.ok, null)
                .setIcon(R.drawable.ic_launcher_icon).create();
    }

    static void updateAnalyticsNotice(final Dialog dialog) {
        // The notice is changed only while AnalyticsUtil.isEnabled() holds; otherwise it keeps its
        // current visibility.
        if (AnalyticsUtil.isEnabled()) {
            final View analyticsNoticeView = dialog.findViewById(R.id.analytics_notice);
            if (analyticsNoticeView != null) {
                analyticsNoticeView.setVisibility(AnalyticsUtil.isAnalyticsEnabled(dialog.getContext()) ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Asks the package manager about this app's own package and returns an empty string if that
     * package is not found.
     */
    private static String getVersionName(final Context context) {
        // defaults to empty string if failure happens.
        String versionName = "";
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            versionName = packageInfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            // if the package can't be found the version stays empty
        }
        return versionName;
    }
}
