/*
 * Fetches a remote JSON description for a named popup, decides from stored timestamps whether it
 * may appear now, and then either shows a non-cancellable dialog (image, title, message, OK
 * button) or opens a link in the browser directly. Each public show method only pairs a name with
 * a JSON address and hands both to a fresh JSONParser task. That task downloads and parses off the
 * main thread, then on the main thread checks the install-time window and the shared minimum gap
 * and dispatches by name to one of the private builders. All popups share one SharedPreferences
 * file holding the first-seen time and the last popup time, so showing any popup holds back every
 * other. Images arrive later through DownloadImageTask, and the context must be an Activity
 * wherever the code finishes it.
 */
package com.sd.freeapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only the context; all timing state lives in SharedPreferences, so it survives new Popup
 * instances and process restarts and is shared by every instance in the app.
 */
public class Popup {
    /**
     * Name of the preferences file used by every popup; both timestamps below are stored in it as
     * epoch milliseconds from Calendar.
     */
    private static final String PREF_NAME = "InstallationTimePrefs";
    /**
     * Written once, the first time any popup's JSON parses successfully, and never overwritten by
     * this class; every later install-window check measures elapsed time from it.
     */
    private static final String KEY_INSTALLATION_TIME = "installation_time";
    /**
     * One key for all popups, so the minimum gap is measured from the last popup of any name, not
     * just of the same name.
     */
    private static final String KEY_LAST_POPUP_TIME = "last_popup_time";
    /**
     * Used to build every view and dialog, to open preferences and to start the browser; the casts
     * to Activity elsewhere throw ClassCastException unless this is an Activity.
     */
    private Context context;

    /**
     * Stores the context as given; nothing is fetched or shown until one of the show methods is
     * called.
     */
    public Popup(Context context) {
        this.context = context;
    }

    // Popup1-20 Methods
    public void showPopup1() {
        // Returns at once; the fetch, the timing checks and any dialog all happen later inside
        // JSONParser, and the name passed here is what selects the builder in its switch.
        fetchPopupData("popup1", "https://host.example/popups/popup1.json");
    }

    public void showPopup2() {
        // The name string must match a case label in onPostExecute exactly, since the JSON payload
        // itself carries no popup name.
        fetchPopupData("popup2", "https://host.example/popups/popup2.json");
    }

    public void showPopup3() {
        // Popups one to four share the same behaviour: a dialog whose OK button only closes it.
        fetchPopupData("popup3", "https://host.example/popups/popup3.json");
    }

    public void showPopup4() {
        fetchPopupData("popup4", "https://host.example/popups/popup4.json");
    }

    public void showPopup5() {
        // From popup5 to popup8 the dialog's OK button also sends the configured url to the
        // browser after closing.
        fetchPopupData("popup5", "https://host.example/popups/popup5.json");
    }

    public void showPopup6() {
        fetchPopupData("popup6", "https://host.example/popups/popup6.json");
    }

    public void showPopup7() {
        fetchPopupData("popup7", "https://host.example/popups/popup7.json");
    }

    public void showPopup8() {
        fetchPopupData("popup8", "https://host.example/popups/popup8.json");
    }

    public void showPopup9() {
        // From popup9 to popup12 the OK button opens the url and then finishes the hosting
        // activity three seconds later.
        fetchPopupData("popup9", "https://host.example/popups/popup9.json");
    }

    public void showPopup10() {
        fetchPopupData("popup10", "https://host.example/popups/popup10.json");
    }

    public void showPopup11() {
        fetchPopupData("popup11", "https://host.example/popups/popup11.json");
    }

    public void showPopup12() {
        fetchPopupData("popup12", "https://host.example/popups/popup12.json");
    }

    public void showPopup13() {
        // From popup13 to popup16 no dialog is built; once the timing checks pass, the url is
        // opened straight away.
        fetchPopupData("popup13", "https://host.example/popups/popup13.json");
    }

    public void showPopup14() {
        fetchPopupData("popup14", "https://host.example/popups/popup14.json");
    }

    public void showPopup15() {
        fetchPopupData("popup15", "https://host.example/popups/popup15.json");
    }

    public void showPopup16() {
        fetchPopupData("popup16", "https://host.example/popups/popup16.json");
    }

    public void showPopup17() {
        // From popup17 to popup20 the url opens straight away and the activity is finished three
        // seconds later, with no user action.
        fetchPopupData("popup17", "https://host.example/popups/popup17.json");
    }

    public void showPopup18() {
        fetchPopupData("popup18", "https://host.example/popups/popup18.json");
    }

    public void showPopup19() {
        fetchPopupData("popup19", "https://host.example/popups/popup19.json");
    }

    public void showPopup20() {
        fetchPopupData("popup20", "https://host.example/popups/popup20.json");
    }

    // Updatepopup1-3 Methods
    public void showUpdatePopup1() {
        // The update popups use a separate directory in the address but the same parser, the same
        // two timing keys and the same shared gap as the numbered popups.
        fetchPopupData("updatepopup1", "https://host.example/updatepopups/version6/updatepopup1.json");
    }

    public void showUpdatePopup2() {
        // Its builder behaves like popup5's: OK closes the dialog and opens the url.
        fetchPopupData("updatepopup2", "https://host.example/updatepopups/version6/updatepopup2.json");
    }

    public void showUpdatePopup3() {
        // Its builder behaves like popup9's: OK closes, opens the url and finishes the activity
        // after three seconds.
        fetchPopupData("updatepopup3", "https://host.example/updatepopups/version6/updatepopup3.json");
    }

    // Internal method to fetch JSON data
    private void fetchPopupData(String popupName, String jsonUrl) {
        // The system property popup.host, read on every fetch, takes the place of the scheme and
        // host, so another host (such as a stand-in on this machine) serves the same paths.
        jsonUrl = jsonUrl.replace("https://host.example", System.getProperty("popup.host", "https://host.example"));
        // A new task is created per call because an AsyncTask instance can execute only once;
        // execute must be called from the main thread, and the single URL becomes params[0] in
        // doInBackground.
        new JSONParser(popupName).execute(jsonUrl);
    }

    // Generic JSONParser with popupName
    private class JSONParser extends AsyncTask<String, Void, JSONObject> {
        /**
         * Carried from the show method through to onPostExecute, where it chooses the builder.
         */
        private String popupName;

        public JSONParser(String popupName) {
            this.popupName = popupName;
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            // Only the first argument is read; fetchPopupData always passes exactly one.
            String urlString = params[0];
            try {
                URL url = new URL(urlString);
                // openConnection does not contact the server yet; getInputStream below performs
                // the request and throws IOException on network failure or an HTTP error status.
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                try {
                    InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                    // Reads the whole body into one string; an empty body yields an empty string,
                    // which the JSONObject constructor rejects with JSONException.
                    String response = convertStreamToString(in);
                    // Returning inside the try still runs the finally block, so the connection is
                    // released only after the body has been fully read and parsed.
                    return new JSONObject(response);
                } finally {
                    urlConnection.disconnect();
                }
            } catch (IOException | JSONException e) {
                // Network and parse failures both end here and become null, which onPostExecute
                // treats as a fetch failure and answers by finishing the activity.
                Log.e("JSONParser", "Error", e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            // Runs on the main thread, so building dialogs and starting activities from here needs
            // no extra thread hop.
            super.onPostExecute(jsonObject);
            // Null means doInBackground failed; that branch finishes the activity instead of
            // showing anything.
            if (jsonObject != null) {
                try {
                    // Every key is read with the throwing getters, so a missing key or wrong type
                    // raises JSONException and skips the rest of this method, including the
                    // first-run timestamp write below.
                    boolean enabledPopup = jsonObject.getBoolean("enabled_popup");
                    String title = jsonObject.getString("popup_title");
                    String message = jsonObject.getString("custom_message");
                    String imageUrl = jsonObject.getString("image_url");
                    String url = jsonObject.getString("url");
                    // Compared directly with an elapsed time in milliseconds further down, so both
                    // delays are effectively milliseconds since the first-seen time.
                    long minInstallationDelay = jsonObject.getLong("min_installation_delay");
                    long maxInstallationDelay = jsonObject.getLong("max_installation_delay");
                    jsonObject.getInt("popup_delay");
                    // Seconds; it is multiplied by 1000L below so the product is computed as a
                    // long and cannot overflow int.
                    int minTimeGap = jsonObject.getInt("min_time_gap"); // seconds

                    // MODE_PRIVATE keeps the file to this app; every JSONParser opens the same
                    // file, so the stored times are common to all popups.
                    SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
                    // On the first successful parse only the time is stored and nothing is shown,
                    // whatever enabled_popup says; a popup can only appear from a later fetch.
                    if (!prefs.contains(KEY_INSTALLATION_TIME)) {
                        // First run, save current time
                        prefs.edit().putLong(KEY_INSTALLATION_TIME, Calendar.getInstance().getTimeInMillis()).apply();
                    } else {
                        // Retrieve the installation time
                        long installationTime = prefs.getLong(KEY_INSTALLATION_TIME, 0);
                        long currentTime = Calendar.getInstance().getTimeInMillis();
                        // Example: a stored time of 1,000,000 and a current time of 1,090,000 give
                        // 90,000 ms elapsed.
                        long elapsedTime = currentTime - installationTime;

                        // Both bounds are strict: with min 60,000 and max 120,000 the 90,000 above
                        // passes, while exactly 60,000 or 120,000 fails. enabled_popup false
                        // blocks the popup regardless of timing, and nothing is written in that
                        // case.
                        if (elapsedTime > minInstallationDelay && elapsedTime < maxInstallationDelay && enabledPopup) {
                            // Check if minimum time gap has passed
                            long lastPopupTime = prefs.getLong(KEY_LAST_POPUP_TIME, 0);
                            // Before any popup has been shown the default 0 is used, so the
                            // difference equals the current epoch time and any realistic gap is
                            // satisfied on the first showing.
                            long timeSinceLastPopup = currentTime - lastPopupTime;

                            // Example: min_time_gap 30 requires 30,000 ms; a last popup at
                            // 1,070,000 and now 1,090,000 give 20,000, so nothing is shown and the
                            // stored last-popup time stays unchanged.
                            if (timeSinceLastPopup >= minTimeGap * 1000L) { // Convert seconds to milliseconds
                                // Call the appropriate popup method based on popupName
                                switch (popupName) {
                                    // Each case maps a name from the show methods to its builder.
                                    // After the switch the last-popup time is set to the same
                                    // currentTime used in the checks, whether or not a case
                                    // matched.
                                    case "popup1":
                                        showPopup1WithImage(title, imageUrl, message, url);
                                        break;
                                    case "popup2":
                                        showPopup2WithImage(title, imageUrl, message, url);
                                        break;
                                    case "popup3":
                                        showPopup3WithImage(title, imageUrl, message, url);
                                        break;
                                    case "popup4":
                                        showPopup4WithImage(title, imageUrl, message, url);
                                        break;
                                    // The cases from here to popup8 select dialogs whose OK button
                                    // also opens the url.
                                    case "popup5":
                                        showPopup5WithImage(title, imageUrl, message, url);
                                        break;
                                    case "popup6":
                                        showPopup6WithImage(title, imageUrl, message, url);
                                        break;
                                    case "popup7":
                                        showPopup7WithImage(title, imageUrl, message, url);
                                        break;
                                    case "popup8":
                                        showPopup8WithImage(title, imageUrl, message, url);
                                        break;
                                    // The cases from here to popup12 select dialogs whose OK
                                    // button also finishes the activity after a delay.
                                    case "popup9":
                                        showPopup9WithImage(title, imageUrl, message, url);
                                        break;
                                    case "popup10":
                                        showPopup10WithImage(title, imageUrl, message, url);
                                        break;
                                    case "popup11":
                                        showPopup11WithImage(title, imageUrl, message, url);
                                        break;
                                    case "popup12":
                                        showPopup12WithImage(title, imageUrl, message, url);
                                        break;
                                    // The cases from here to popup20 select builders that open the
                                    // url immediately without showing a dialog.
                                    case "popup13":
                                        showPopup13WithImage(title, imageUrl, message, url);
                                        break;
                                    case "popup14":
                                        showPopup14WithImage(title, imageUrl, message, url);
                                        break;
                                    case "popup15":
                                        showPopup15WithImage(title, imageUrl, message, url);
                                        break;
                                    case "popup16":
                                        showPopup16WithImage(title, imageUrl, message, url);
                                        break;
                                    case "popup17":
                                        showPopup17WithImage(title, imageUrl, message, url);
                                        break;
                                    case "popup18":
                                        showPopup18WithImage(title, imageUrl, message, url);
                                        break;
                                    case "popup19":
                                        showPopup19WithImage(title, imageUrl, message, url);
                                        break;
                                    case "popup20":
                                        showPopup20WithImage(title, imageUrl, message, url);
                                        break;
                                    // The update names select dialogs that mirror popup1, popup5
                                    // and popup9 in what their OK button does.
                                    case "updatepopup1":
                                        showUpdatePopup1WithImage(title, imageUrl, message, url);
                                        break;
                                    case "updatepopup2":
                                        showUpdatePopup2WithImage(title, imageUrl, message, url);
                                        break;
                                    case "updatepopup3":
                                        showUpdatePopup3WithImage(title, imageUrl, message, url);
                                        break;
                                }
                                // Update the last popup time
                                prefs.edit().putLong(KEY_LAST_POPUP_TIME, currentTime).apply();
                            }
                        }
                        // Do nothing if conditions not met
                    }
                } catch (JSONException e) {
                    // A malformed or incomplete payload is only logged; unlike a failed fetch, it
                    // leaves the activity open.
                    Log.e("Popup", "Error parsing JSON", e);
                }
            } else {
                // Reached when doInBackground returned null; the cast that follows requires the
                // context to be an Activity.
                Log.e("Popup", "Error fetching JSON");
                ((Activity) context).finish();
            }
        }

        /**
         * The \A delimiter matches only at the start of input, so the whole stream comes back as a
         * single token; hasNext is false for an empty stream, hence the empty-string fallback.
         */
        private String convertStreamToString(InputStream is) {
            Scanner s = new Scanner(is).useDelimiter("\\A");
            return s.hasNext() ? s.next() : "";
        }
    }

    /**
     * Downloads one image off the main thread and hands it to the ImageView given at construction;
     * each dialog creates its own task for its own view.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        /**
         * Touched only in onPostExecute, which runs on the main thread, so the view is never
         * modified from the worker thread.
         */
        ImageView imageView;

        public DownloadImageTask(ImageView imageView) {
            this.imageView = imageView;
        }

        /**
         * Any failure, including a malformed address, a network error or a missing host, is caught
         * below and leaves bitmap null.
         */
        protected Bitmap doInBackground(String... urls) {
            String urlDisplay = urls[0];
            Bitmap bitmap = null;
            // The stream is closed on every path, which also releases its connection.
            try (InputStream in = new URL(urlDisplay).openStream()) {
                // decodeStream returns null rather than throwing when the bytes are not a
                // decodable image.
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }
            return bitmap;
        }

        /**
         * A null result clears the ImageView; with WRAP_CONTENT height it then takes no space
         * apart from its margins, and the dialog shows only text and the button.
         */
        protected void onPostExecute(Bitmap result) {
            imageView.setImageBitmap(result);
        }
    }

    // popup1-20WithImage methods
    private void showPopup1WithImage(String title, String imageUrl, String message, final String url) {

        // setCancelable(false) makes back presses and outside touches leave the dialog open, so
        // the OK button is the only way to close it.
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setCancelable(false);
        // Children stack top to bottom in the order they are added: image, title, message, button.
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Raw pixels rather than dp, so the visible margin is smaller on denser screens.
        int margin = 20; // Define the margin in pixels
        // This one LayoutParams object is shared by all four children; changing it later would
        // change every one of them.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(margin, margin, margin, margin);

        ImageView imageView = new ImageView(context);
        // The download starts before the view is attached; the bitmap is only set later in
        // onPostExecute on the main thread, so until then the image area stays empty.
        new DownloadImageTask(imageView).execute(imageUrl);
        imageView.setLayoutParams(layoutParams); // Apply the layout parameters to the ImageView
        layout.addView(imageView);

        TextView titleTextView = new TextView(context);
        titleTextView.setText(title);
        // setTextSize with one argument uses scaled pixels, so the 30 here and the 18 below follow
        // the user's font-size setting.
        titleTextView.setTextSize(30);
        // A null typeface with BOLD selects the default font in its bold style.
        titleTextView.setTypeface(null, Typeface.BOLD);
        titleTextView.setTextColor(Color.parseColor("#000000"));
        titleTextView.setGravity(Gravity.CENTER);
        titleTextView.setLayoutParams(layoutParams); // Apply the layout parameters to the TextView
        layout.addView(titleTextView);

        TextView messageTextView = new TextView(context);
        messageTextView.setText(message);
        messageTextView.setTextSize(18);
        messageTextView.setTextColor(Color.parseColor("#000000"));
        messageTextView.setGravity(Gravity.CENTER);
        messageTextView.setLayoutParams(layoutParams); // Apply the layout parameters to the TextView
        layout.addView(messageTextView);

        Button okButton = new Button(context);
        okButton.setText("OK");
        okButton.setBackgroundColor(Color.BLACK);
        okButton.setTextColor(Color.WHITE);
        okButton.setLayoutParams(layoutParams);

        // The listener is created before the dialog exists, so it cannot capture it; it reads the
        // dialog from the button's tag instead.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast matches what setTag stores below; a null tag simply skips the dismiss.
                AlertDialog dialog = (AlertDialog) v.getTag();
                // The checks make the click do nothing if the tag was never set or the dialog is
                // already closed.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        layout.addView(okButton);

        builder.setView(layout);

        // create builds the dialog without showing it, so the tag can be attached before any click
        // is possible.
        final AlertDialog dialog = builder.create();
        // Without this the tag stays null and OK would do nothing, leaving a non-cancellable
        // dialog on screen.
        okButton.setTag(dialog);

        // Must run on the main thread, which holds because every builder is reached from
        // onPostExecute.
        dialog.show();

    }
    /**
     * Same layout and behaviour as showPopup1WithImage: OK only closes the dialog.
     */
    private void showPopup2WithImage(String title, String imageUrl, String message, final String url) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context).setCancelable(false);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        int margin = 20; // Define the margin in pixels
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(margin, margin, margin, margin);

        ImageView imageView = new ImageView(context);
        // The image task writes into this dialog's own ImageView, so two popups shown close
        // together cannot swap images.
        new DownloadImageTask(imageView).execute(imageUrl);
        imageView.setLayoutParams(layoutParams); // Apply the layout parameters to the ImageView
        layout.addView(imageView);

        TextView titleTextView = new TextView(context);
        titleTextView.setText(title);
        titleTextView.setTextSize(30);
        titleTextView.setTypeface(null, Typeface.BOLD);
        titleTextView.setTextColor(Color.parseColor("#000000"));
        titleTextView.setGravity(Gravity.CENTER);
        titleTextView.setLayoutParams(layoutParams); // Apply the layout parameters to the TextView
        layout.addView(titleTextView);

        TextView messageTextView = new TextView(context);
        messageTextView.setText(message);
        messageTextView.setTextSize(18);
        messageTextView.setTextColor(Color.parseColor("#000000"));
        messageTextView.setGravity(Gravity.CENTER);
        messageTextView.setLayoutParams(layoutParams); // Apply the layout parameters to the TextView
        layout.addView(messageTextView);

        Button okButton = new Button(context);
        okButton.setText("OK");
        okButton.setBackgroundColor(Color.BLACK);
        okButton.setTextColor(Color.WHITE);
        okButton.setLayoutParams(layoutParams);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog dialog = (AlertDialog) v.getTag();
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        layout.addView(okButton);

        builder.setView(layout);

        final AlertDialog dialog = builder.create();
        okButton.setTag(dialog);

        dialog.show();

    }
    /**
     * Identical to the previous two builders; OK closes the dialog and nothing else happens.
     */
    private void showPopup3WithImage(String title, String imageUrl, String message, final String url) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context).setCancelable(false);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        int margin = 20; // Define the margin in pixels
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(margin, margin, margin, margin);

        ImageView imageView = new ImageView(context);
        new DownloadImageTask(imageView).execute(imageUrl);
        imageView.setLayoutParams(layoutParams); // Apply the layout parameters to the ImageView
        layout.addView(imageView);

        TextView titleTextView = new TextView(context);
        titleTextView.setText(title);
        titleTextView.setTextSize(30);
        titleTextView.setTypeface(null, Typeface.BOLD);
        titleTextView.setTextColor(Color.parseColor("#000000"));
        titleTextView.setGravity(Gravity.CENTER);
        titleTextView.setLayoutParams(layoutParams); // Apply the layout parameters to the TextView
        layout.addView(titleTextView);

        TextView messageTextView = new TextView(context);
        messageTextView.setText(message);
        messageTextView.setTextSize(18);
        messageTextView.setTextColor(Color.parseColor("#000000"));
        messageTextView.setGravity(Gravity.CENTER);
        messageTextView.setLayoutParams(layoutParams); // Apply the layout parameters to the TextView
        layout.addView(messageTextView);

        Button okButton = new Button(context);
        okButton.setText("OK");
        okButton.setBackgroundColor(Color.BLACK);
        okButton.setTextColor(Color.WHITE);
        okButton.setLayoutParams(layoutParams);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog dialog = (AlertDialog) v.getTag();
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        layout.addView(okButton);

        builder.setView(layout);

        final AlertDialog dialog = builder.create();
        okButton.setTag(dialog);

        dialog.show();

    }
    /**
     * Identical to the first three builders; changing one of them does not change the others,
     * since each repeats its own layout code.
     */
    private void showPopup4WithImage(String title, String imageUrl, String message, final String url) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context).setCancelable(false);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        int margin = 20; // Define the margin in pixels
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(margin, margin, margin, margin);

        ImageView imageView = new ImageView(context);
        new DownloadImageTask(imageView).execute(imageUrl);
        imageView.setLayoutParams(layoutParams); // Apply the layout parameters to the ImageView
        layout.addView(imageView);

        TextView titleTextView = new TextView(context);
        titleTextView.setText(title);
        titleTextView.setTextSize(30);
        titleTextView.setTypeface(null, Typeface.BOLD);
        titleTextView.setTextColor(Color.parseColor("#000000"));
        titleTextView.setGravity(Gravity.CENTER);
        titleTextView.setLayoutParams(layoutParams); // Apply the layout parameters to the TextView
        layout.addView(titleTextView);

        TextView messageTextView = new TextView(context);
        messageTextView.setText(message);
        messageTextView.setTextSize(18);
        messageTextView.setTextColor(Color.parseColor("#000000"));
        messageTextView.setGravity(Gravity.CENTER);
        messageTextView.setLayoutParams(layoutParams); // Apply the layout parameters to the TextView
        layout.addView(messageTextView);

        Button okButton = new Button(context);
        okButton.setText("OK");
        okButton.setBackgroundColor(Color.BLACK);
        okButton.setTextColor(Color.WHITE);
        okButton.setLayoutParams(layoutParams);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog dialog = (AlertDialog) v.getTag();
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        layout.addView(okButton);

        builder.setView(layout);

        final AlertDialog dialog = builder.create();
        okButton.setTag(dialog);

        dialog.show();

    }
    /**
     * Same dialog as the first four, except that OK also sends the url to the browser after
     * closing.
     */
    private void showPopup5WithImage(String title, String imageUrl, String message, final String url) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context).setCancelable(false);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        int margin = 20; // Define the margin in pixels
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(margin, margin, margin, margin);

        ImageView imageView = new ImageView(context);
        new DownloadImageTask(imageView).execute(imageUrl);
        imageView.setLayoutParams(layoutParams); // Apply the layout parameters to the ImageView
        layout.addView(imageView);

        TextView titleTextView = new TextView(context);
        titleTextView.setText(title);
        titleTextView.setTextSize(30);
        titleTextView.setTypeface(null, Typeface.BOLD);
        titleTextView.setTextColor(Color.parseColor("#000000"));
        titleTextView.setGravity(Gravity.CENTER);
        titleTextView.setLayoutParams(layoutParams); // Apply the layout parameters to the TextView
        layout.addView(titleTextView);

        TextView messageTextView = new TextView(context);
        messageTextView.setText(message);
        messageTextView.setTextSize(18);
        messageTextView.setTextColor(Color.parseColor("#000000"));
        messageTextView.setGravity(Gravity.CENTER);
        messageTextView.setLayoutParams(layoutParams); // Apply the layout parameters to the TextView
        layout.addView(messageTextView);

        Button okButton = new Button(context);
        okButton.setText("OK");
        okButton.setBackgroundColor(Color.BLACK);
        okButton.setTextColor(Color.WHITE);
        okButton.setLayoutParams(layoutParams);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog dialog = (AlertDialog) v.getTag();
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

                // Runs after dismiss, so the dialog is already closing when the browser is
                // launched; if no app can open the url, startActivity throws and nothing here
                // catches it.
                openUrlInBrowser(url);
            }
        });
        layout.addView(okButton);

        builder.setView(layout);

        final AlertDialog dialog = builder.create();
        okButton.setTag(dialog);

        dialog.show();
    }
    /**
     * Same as showPopup5WithImage: OK closes the dialog, then opens the url.
     */
    private void showPopup6WithImage(String title, String imageUrl, String message, final String url) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context).setCancelable(false);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        int margin = 20; // Define the margin in pixels
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(margin, margin, margin, margin);

        ImageView imageView = new ImageView(context);
        new DownloadImageTask(imageView).execute(imageUrl);
        imageView.setLayoutParams(layoutParams); // Apply the layout parameters to the ImageView
        layout.addView(imageView);

        TextView titleTextView = new TextView(context);
        titleTextView.setText(title);
        titleTextView.setTextSize(30);
        titleTextView.setTypeface(null, Typeface.BOLD);
        titleTextView.setTextColor(Color.parseColor("#000000"));
        titleTextView.setGravity(Gravity.CENTER);
        titleTextView.setLayoutParams(layoutParams); // Apply the layout parameters to the TextView
        layout.addView(titleTextView);

        TextView messageTextView = new TextView(context);
        messageTextView.setText(message);
        messageTextView.setTextSize(18);
        messageTextView.setTextColor(Color.parseColor("#000000"));
        messageTextView.setGravity(Gravity.CENTER);
        messageTextView.setLayoutParams(layoutParams); // Apply the layout parameters to the TextView
        layout.addView(messageTextView);

        Button okButton = new Button(context);
        okButton.setText("OK");
        okButton.setBackgroundColor(Color.BLACK);
        okButton.setTextColor(Color.WHITE);
        okButton.setLayoutParams(layoutParams);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog dialog = (AlertDialog) v.getTag();
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

                // The url reaches the listener as the final parameter captured by the anonymous
                // class.
                openUrlInBrowser(url);
            }
        });
        layout.addView(okButton);

        builder.setView(layout);

        final AlertDialog dialog = builder.create();
        okButton.setTag(dialog);

        dialog.show();
    }
    /**
     * Same behaviour as showPopup5WithImage and showPopup6WithImage.
     */
    private void showPopup7WithImage(String title, String imageUrl, String message, final String url) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context).setCancelable(false);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        int margin = 20; // Define the margin in pixels
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(margin, margin, margin, margin);

        ImageView imageView = new ImageView(context);
        new DownloadImageTask(imageView).execute(imageUrl);
        imageView.setLayoutParams(layoutParams); // Apply the layout parameters to the ImageView
        layout.addView(imageView);

        TextView titleTextView = new TextView(context);
        titleTextView.setText(title);
        titleTextView.setTextSize(30);
        titleTextView.setTypeface(null, Typeface.BOLD);
        titleTextView.setTextColor(Color.parseColor("#000000"));
        titleTextView.setGravity(Gravity.CENTER);
        titleTextView.setLayoutParams(layoutParams); // Apply the layout parameters to the TextView
        layout.addView(titleTextView);

        TextView messageTextView = new TextView(context);
        messageTextView.setText(message);
        messageTextView.setTextSize(18);
        messageTextView.setTextColor(Color.parseColor("#000000"));
        messageTextView.setGravity(Gravity.CENTER);
        messageTextView.setLayoutParams(layoutParams); // Apply the layout parameters to the TextView
        layout.addView(messageTextView);

        Button okButton = new Button(context);
        okButton.setText("OK");
        okButton.setBackgroundColor(Color.BLACK);
        okButton.setTextColor(Color.WHITE);
        okButton.setLayoutParams(layoutParams);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog dialog = (AlertDialog) v.getTag();
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

                openUrlInBrowser(url);
            }
        });
        layout.addView(okButton);

        builder.setView(layout);

        final AlertDialog dialog = builder.create();
        okButton.setTag(dialog);

        dialog.show();
    }
    /**
     * Last of the dialogs whose OK button closes and opens the url without finishing the activity.
     */
    private void showPopup8WithImage(String title, String imageUrl, String message, final String url) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context).setCancelable(false);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        int margin = 20; // Define the margin in pixels
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(margin, margin, margin, margin);

        ImageView imageView = new ImageView(context);
        new DownloadImageTask(imageView).execute(imageUrl);
        imageView.setLayoutParams(layoutParams); // Apply the layout parameters to the ImageView
        layout.addView(imageView);

        TextView titleTextView = new TextView(context);
        titleTextView.setText(title);
        titleTextView.setTextSize(30);
        titleTextView.setTypeface(null, Typeface.BOLD);
        titleTextView.setTextColor(Color.parseColor("#000000"));
        titleTextView.setGravity(Gravity.CENTER);
        titleTextView.setLayoutParams(layoutParams); // Apply the layout parameters to the TextView
        layout.addView(titleTextView);

        TextView messageTextView = new TextView(context);
        messageTextView.setText(message);
        messageTextView.setTextSize(18);
        messageTextView.setTextColor(Color.parseColor("#000000"));
        messageTextView.setGravity(Gravity.CENTER);
        messageTextView.setLayoutParams(layoutParams); // Apply the layout parameters to the TextView
        layout.addView(messageTextView);

        Button okButton = new Button(context);
        okButton.setText("OK");
        okButton.setBackgroundColor(Color.BLACK);
        okButton.setTextColor(Color.WHITE);
        okButton.setLayoutParams(layoutParams);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog dialog = (AlertDialog) v.getTag();
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

                openUrlInBrowser(url);
            }
        });
        layout.addView(okButton);

        builder.setView(layout);

        final AlertDialog dialog = builder.create();
        okButton.setTag(dialog);

        dialog.show();
    }
    /**
     * Adds to the popup5 behaviour a delayed finish of the hosting activity after the url is
     * opened.
     */
    private void showPopup9WithImage(String title, String imageUrl, String message, final String url) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context).setCancelable(false);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        int margin = 20; // Define the margin in pixels
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(margin, margin, margin, margin);

        ImageView imageView = new ImageView(context);
        new DownloadImageTask(imageView).execute(imageUrl);
        imageView.setLayoutParams(layoutParams); // Apply the layout parameters to the ImageView
        layout.addView(imageView);

        TextView titleTextView = new TextView(context);
        titleTextView.setText(title);
        titleTextView.setTextSize(30);
        titleTextView.setTypeface(null, Typeface.BOLD);
        titleTextView.setTextColor(Color.parseColor("#000000"));
        titleTextView.setGravity(Gravity.CENTER);
        titleTextView.setLayoutParams(layoutParams); // Apply the layout parameters to the TextView
        layout.addView(titleTextView);

        TextView messageTextView = new TextView(context);
        messageTextView.setText(message);
        messageTextView.setTextSize(18);
        messageTextView.setTextColor(Color.parseColor("#000000"));
        messageTextView.setGravity(Gravity.CENTER);
        messageTextView.setLayoutParams(layoutParams); // Apply the layout parameters to the TextView
        layout.addView(messageTextView);

        Button okButton = new Button(context);
        okButton.setText("OK");
        okButton.setBackgroundColor(Color.BLACK);
        okButton.setTextColor(Color.WHITE);
        okButton.setLayoutParams(layoutParams);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog dialog = (AlertDialog) v.getTag();
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

                // Started before the finish is scheduled, so the browser is launched while this
                // activity is still alive.
                openUrlInBrowser(url);

                // Add a 3-second delay using a Handler
                Handler handler = new Handler(Looper.getMainLooper());
                // Posted to the main looper, so finish runs on the main thread 3000 ms after the
                // click; the cast throws unless the context is an Activity.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ((Activity) context).finish();
                    }
                }, 3000); // 3000 milliseconds = 3 seconds
            }
        });
        layout.addView(okButton);

        builder.setView(layout);

        final AlertDialog dialog = builder.create();
        okButton.setTag(dialog);

        dialog.show();

    }
    /**
     * Same as showPopup9WithImage: close, open the url, finish the activity three seconds later.
     */
    private void showPopup10WithImage(String title, String imageUrl, String message, final String url) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context).setCancelable(false);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        int margin = 20; // Define the margin in pixels
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(margin, margin, margin, margin);

        ImageView imageView = new ImageView(context);
        new DownloadImageTask(imageView).execute(imageUrl);
        imageView.setLayoutParams(layoutParams); // Apply the layout parameters to the ImageView
        layout.addView(imageView);

        TextView titleTextView = new TextView(context);
        titleTextView.setText(title);
        titleTextView.setTextSize(30);
        titleTextView.setTypeface(null, Typeface.BOLD);
        titleTextView.setTextColor(Color.parseColor("#000000"));
        titleTextView.setGravity(Gravity.CENTER);
        titleTextView.setLayoutParams(layoutParams); // Apply the layout parameters to the TextView
        layout.addView(titleTextView);

        TextView messageTextView = new TextView(context);
        messageTextView.setText(message);
        messageTextView.setTextSize(18);
        messageTextView.setTextColor(Color.parseColor("#000000"));
        messageTextView.setGravity(Gravity.CENTER);
        messageTextView.setLayoutParams(layoutParams); // Apply the layout parameters to the TextView
        layout.addView(messageTextView);

        Button okButton = new Button(context);
        okButton.setText("OK");
        okButton.setBackgroundColor(Color.BLACK);
        okButton.setTextColor(Color.WHITE);
        okButton.setLayoutParams(layoutParams);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog dialog = (AlertDialog) v.getTag();
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

                // Each click schedules its own finish; the dialog is dismissed first, so a second
                // click is not possible once it closes.
                openUrlInBrowser(url);

                // Add a 3-second delay using a Handler
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ((Activity) context).finish();
                    }
                }, 3000); // 3000 milliseconds = 3 seconds
            }
        });
        layout.addView(okButton);

        builder.setView(layout);

        final AlertDialog dialog = builder.create();
        okButton.setTag(dialog);

        dialog.show();

    }
    /**
     * Same behaviour as showPopup9WithImage and showPopup10WithImage.
     */
    private void showPopup11WithImage(String title, String imageUrl, String message, final String url) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context).setCancelable(false);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        int margin = 20; // Define the margin in pixels
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(margin, margin, margin, margin);

        ImageView imageView = new ImageView(context);
        new DownloadImageTask(imageView).execute(imageUrl);
        imageView.setLayoutParams(layoutParams); // Apply the layout parameters to the ImageView
        layout.addView(imageView);

        TextView titleTextView = new TextView(context);
        titleTextView.setText(title);
        titleTextView.setTextSize(30);
        titleTextView.setTypeface(null, Typeface.BOLD);
        titleTextView.setTextColor(Color.parseColor("#000000"));
        titleTextView.setGravity(Gravity.CENTER);
        titleTextView.setLayoutParams(layoutParams); // Apply the layout parameters to the TextView
        layout.addView(titleTextView);

        TextView messageTextView = new TextView(context);
        messageTextView.setText(message);
        messageTextView.setTextSize(18);
        messageTextView.setTextColor(Color.parseColor("#000000"));
        messageTextView.setGravity(Gravity.CENTER);
        messageTextView.setLayoutParams(layoutParams); // Apply the layout parameters to the TextView
        layout.addView(messageTextView);

        Button okButton = new Button(context);
        okButton.setText("OK");
        okButton.setBackgroundColor(Color.BLACK);
        okButton.setTextColor(Color.WHITE);
        okButton.setLayoutParams(layoutParams);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog dialog = (AlertDialog) v.getTag();
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

                openUrlInBrowser(url);

                // Add a 3-second delay using a Handler
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ((Activity) context).finish();
                    }
                }, 3000); // 3000 milliseconds = 3 seconds
            }
        });
        layout.addView(okButton);

        builder.setView(layout);

        final AlertDialog dialog = builder.create();
        okButton.setTag(dialog);

        dialog.show();

    }
    /**
     * Last of the dialogs whose OK button also finishes the activity.
     */
    private void showPopup12WithImage(String title, String imageUrl, String message, final String url) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context).setCancelable(false);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        int margin = 20; // Define the margin in pixels
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(margin, margin, margin, margin);

        ImageView imageView = new ImageView(context);
        new DownloadImageTask(imageView).execute(imageUrl);
        imageView.setLayoutParams(layoutParams); // Apply the layout parameters to the ImageView
        layout.addView(imageView);

        TextView titleTextView = new TextView(context);
        titleTextView.setText(title);
        titleTextView.setTextSize(30);
        titleTextView.setTypeface(null, Typeface.BOLD);
        titleTextView.setTextColor(Color.parseColor("#000000"));
        titleTextView.setGravity(Gravity.CENTER);
        titleTextView.setLayoutParams(layoutParams); // Apply the layout parameters to the TextView
        layout.addView(titleTextView);

        TextView messageTextView = new TextView(context);
        messageTextView.setText(message);
        messageTextView.setTextSize(18);
        messageTextView.setTextColor(Color.parseColor("#000000"));
        messageTextView.setGravity(Gravity.CENTER);
        messageTextView.setLayoutParams(layoutParams); // Apply the layout parameters to the TextView
        layout.addView(messageTextView);

        Button okButton = new Button(context);
        okButton.setText("OK");
        okButton.setBackgroundColor(Color.BLACK);
        okButton.setTextColor(Color.WHITE);
        okButton.setLayoutParams(layoutParams);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog dialog = (AlertDialog) v.getTag();
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

                openUrlInBrowser(url);

                // Add a 3-second delay using a Handler
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ((Activity) context).finish();
                    }
                }, 3000); // 3000 milliseconds = 3 seconds
            }
        });
        layout.addView(okButton);

        builder.setView(layout);

        final AlertDialog dialog = builder.create();
        okButton.setTag(dialog);

        dialog.show();

    }
    /**
     * Builds no dialog and opens the url as soon as the checks in onPostExecute pass, with no user
     * action.
     */
    private void showPopup13WithImage(String title, String imageUrl, String message, final String url) {

        // Runs inside onPostExecute, so the browser starts straight after the JSON arrives, while
        // the last-popup time is still being written.
        openUrlInBrowser(url);
    }
    /**
     * Same as showPopup13WithImage: the url opens immediately.
     */
    private void showPopup14WithImage(String title, String imageUrl, String message, final String url) {

        openUrlInBrowser(url);
    }
    /**
     * Same as showPopup13WithImage: the url opens immediately.
     */
    private void showPopup15WithImage(String title, String imageUrl, String message, final String url) {

        openUrlInBrowser(url);
    }
    /**
     * Same as showPopup13WithImage: the url opens immediately.
     */
    private void showPopup16WithImage(String title, String imageUrl, String message, final String url) {

        openUrlInBrowser(url);
    }
    /**
     * Opens the url immediately and finishes the activity three seconds later, without showing any
     * dialog.
     */
    private void showPopup17WithImage(String title, String imageUrl, String message, final String url) {

        openUrlInBrowser(url);

        // A Handler on the main looper makes the finish run on the main thread whichever thread
        // posts it.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ((Activity) context).finish();
            }
        }, 3000); // 3000 milliseconds = 3 seconds


    }
    /**
     * Same as showPopup17WithImage: open the url now, finish the activity after 3000 ms.
     */
    private void showPopup18WithImage(String title, String imageUrl, String message, final String url) {

        openUrlInBrowser(url);

        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ((Activity) context).finish();
            }
        }, 3000); // 3000 milliseconds = 3 seconds

    }
    /**
     * Same as showPopup17WithImage: open the url now, finish the activity after 3000 ms.
     */
    private void showPopup19WithImage(String title, String imageUrl, String message, final String url) {

        openUrlInBrowser(url);

        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ((Activity) context).finish();
            }
        }, 3000); // 3000 milliseconds = 3 seconds

    }
    /**
     * Same as showPopup17WithImage: open the url now, finish the activity after 3000 ms.
     */
    private void showPopup20WithImage(String title, String imageUrl, String message, final String url) {

        openUrlInBrowser(url);

        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ((Activity) context).finish();
            }
        }, 3000); // 3000 milliseconds = 3 seconds

    }

    // updatepopup1-3WithImage methods
    private void showUpdatePopup1WithImage(String title, String imageUrl, String message, final String url) {

        // Same dialog as showPopup1WithImage: OK just closes it.
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setCancelable(false);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        int margin = 20; // Define the margin in pixels
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(margin, margin, margin, margin);

        ImageView imageView = new ImageView(context);
        new DownloadImageTask(imageView).execute(imageUrl);
        imageView.setLayoutParams(layoutParams); // Apply the layout parameters to the ImageView
        layout.addView(imageView);

        TextView titleTextView = new TextView(context);
        titleTextView.setText(title);
        titleTextView.setTextSize(30);
        titleTextView.setTypeface(null, Typeface.BOLD);
        titleTextView.setTextColor(Color.parseColor("#000000"));
        titleTextView.setGravity(Gravity.CENTER);
        titleTextView.setLayoutParams(layoutParams); // Apply the layout parameters to the TextView
        layout.addView(titleTextView);

        TextView messageTextView = new TextView(context);
        messageTextView.setText(message);
        messageTextView.setTextSize(18);
        messageTextView.setTextColor(Color.parseColor("#000000"));
        messageTextView.setGravity(Gravity.CENTER);
        messageTextView.setLayoutParams(layoutParams); // Apply the layout parameters to the TextView
        layout.addView(messageTextView);

        Button okButton = new Button(context);
        okButton.setText("OK");
        okButton.setBackgroundColor(Color.BLACK);
        okButton.setTextColor(Color.WHITE);
        okButton.setLayoutParams(layoutParams);

        // Without the tag set below, this listener would find no dialog and the popup could not be
        // closed.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog dialog = (AlertDialog) v.getTag();
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        layout.addView(okButton);

        builder.setView(layout);

        final AlertDialog dialog = builder.create();
        okButton.setTag(dialog);

        dialog.show();

    }
    /**
     * Matches showPopup5WithImage: OK closes the dialog and opens the url.
     */
    private void showUpdatePopup2WithImage(String title, String imageUrl, String message, final String url) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context).setCancelable(false);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        int margin = 20; // Define the margin in pixels
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(margin, margin, margin, margin);

        ImageView imageView = new ImageView(context);
        new DownloadImageTask(imageView).execute(imageUrl);
        imageView.setLayoutParams(layoutParams); // Apply the layout parameters to the ImageView
        layout.addView(imageView);

        TextView titleTextView = new TextView(context);
        titleTextView.setText(title);
        titleTextView.setTextSize(30);
        titleTextView.setTypeface(null, Typeface.BOLD);
        titleTextView.setTextColor(Color.parseColor("#000000"));
        titleTextView.setGravity(Gravity.CENTER);
        titleTextView.setLayoutParams(layoutParams); // Apply the layout parameters to the TextView
        layout.addView(titleTextView);

        TextView messageTextView = new TextView(context);
        messageTextView.setText(message);
        messageTextView.setTextSize(18);
        messageTextView.setTextColor(Color.parseColor("#000000"));
        messageTextView.setGravity(Gravity.CENTER);
        messageTextView.setLayoutParams(layoutParams); // Apply the layout parameters to the TextView
        layout.addView(messageTextView);

        Button okButton = new Button(context);
        okButton.setText("OK");
        okButton.setBackgroundColor(Color.BLACK);
        okButton.setTextColor(Color.WHITE);
        okButton.setLayoutParams(layoutParams);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog dialog = (AlertDialog) v.getTag();
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

                // If this throws because no app handles the url, the dialog has already been
                // dismissed.
                openUrlInBrowser(url);


            }
        });
        layout.addView(okButton);

        builder.setView(layout);

        final AlertDialog dialog = builder.create();
        okButton.setTag(dialog);

        dialog.show();

    }
    /**
     * Matches showPopup9WithImage: OK closes the dialog, opens the url and finishes the activity
     * three seconds later.
     */
    private void showUpdatePopup3WithImage(String title, String imageUrl, String message, final String url) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context).setCancelable(false);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        int margin = 20; // Define the margin in pixels
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(margin, margin, margin, margin);

        ImageView imageView = new ImageView(context);
        new DownloadImageTask(imageView).execute(imageUrl);
        imageView.setLayoutParams(layoutParams); // Apply the layout parameters to the ImageView
        layout.addView(imageView);

        TextView titleTextView = new TextView(context);
        titleTextView.setText(title);
        titleTextView.setTextSize(30);
        titleTextView.setTypeface(null, Typeface.BOLD);
        titleTextView.setTextColor(Color.parseColor("#000000"));
        titleTextView.setGravity(Gravity.CENTER);
        titleTextView.setLayoutParams(layoutParams); // Apply the layout parameters to the TextView
        layout.addView(titleTextView);

        TextView messageTextView = new TextView(context);
        messageTextView.setText(message);
        messageTextView.setTextSize(18);
        messageTextView.setTextColor(Color.parseColor("#000000"));
        messageTextView.setGravity(Gravity.CENTER);
        messageTextView.setLayoutParams(layoutParams); // Apply the layout parameters to the TextView
        layout.addView(messageTextView);

        Button okButton = new Button(context);
        okButton.setText("OK");
        okButton.setBackgroundColor(Color.BLACK);
        okButton.setTextColor(Color.WHITE);
        okButton.setLayoutParams(layoutParams);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog dialog = (AlertDialog) v.getTag();
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

                openUrlInBrowser(url);
                // Add a 3-second delay using a Handler
                Handler handler = new Handler(Looper.getMainLooper());
                // The finish is delayed rather than immediate, so the browser launch is issued
                // first and the activity ends 3000 ms later.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ((Activity) context).finish();
                    }
                }, 3000); // 3000 milliseconds = 3 seconds
            }
        });
        layout.addView(okButton);

        builder.setView(layout);

        final AlertDialog dialog = builder.create();
        okButton.setTag(dialog);

        dialog.show();

    }


    /**
     * Shared by every builder that opens a link; ACTION_VIEW lets the system choose an app for the
     * URI, usually a browser for http and https addresses.
     */
    private void openUrlInBrowser(String url) {
        // Uri.parse does not validate its input; a malformed string still yields a Uri and only
        // fails when no activity accepts it.
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // With an Activity context no extra intent flags are required; if nothing can handle the
        // intent this throws ActivityNotFoundException to the caller.
        context.startActivity(i);
    }
}
