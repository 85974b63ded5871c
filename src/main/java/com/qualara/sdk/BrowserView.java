/*
 * A full-screen vertical panel that shows web content in a white frame and, when a subclass's
 * hasToolbar returns true, a bottom bar with back, forward, a progress spinner and close.
 * Subclasses build their browser through createWebView, whose clients send URLs and JavaScript
 * alert messages to the registered UrlClickHandler via resolveUrl, along with the request id and
 * tracking URL. The initialLoad flag is shared between that client and its link policy: it is true
 * for the first page and cleared when a page first finishes. Each page start shows the spinner;
 * each page finish re-enables the history buttons and hides it. The close button, and a back press
 * with no history, finish the hosting activity.
 */
package com.qualara.sdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.graphics.drawable.shapes.RectShape;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

public abstract class BrowserView extends LinearLayout implements ViewEvents.Listener
{
    /**
     * Base bar height in density-independent units; the constructor scales it by display density,
     * so at density 2.0 the bar and the square back and forward buttons are 100 px.
     */
    private static final int LAYOUT_MIN_SIZE = 50;
    /**
     * Raw pixel margins, not scaled by density.
     */
    private static final int LAYOUT_PADDING = 20;

    /**
     * Fill colors for the three stacked background layers: a top line, a light line beneath it,
     * then the vertical gradient.
     */
    private static final int NAVBAR_BACKGROUND_COLOR_TOP = 0xff2d3034;
    private static final int NAVBAR_BACKGROUND_COLOR = 0xffd8dee6;
    private static final int NAVBAR_GRADIENT_COLOR_TOP = 0xff33333c;
    private static final int NAVBAR_GRADIENT_COLOR_MIDDLE = 0xff585757;
    private static final int NAVBAR_GRADIENT_COLOR_BOTTOM = 0xff747373;

    /**
     * These are layer indices within the LayerDrawable, not view ids: index 1 is the light layer
     * and index 2 is the gradient.
     */
    private static final int LAYERID_BG = 1;
    private static final int LAYERID_BG_BOTTOM = 2;

    /**
     * View ids let RelativeLayout rules refer to siblings: forward is placed RIGHT_OF back, and
     * the spinner LEFT_OF close.
     */
    private static final int BACK_BUTTON_ID = 100;
    private static final int CLOSE_BUTTON_ID = 101;

    protected WebView webView;
    protected Button backButton;
    protected Button forwardButton;
    protected ProgressBar progressBar;
    protected FrameLayout contentFrame;

    /**
     * Looked up once when the instance is created, before the constructor body runs.
     */
    protected final UrlClickHandler urlResolver = ComponentRegistry.instance.get(UrlClickHandler.class);
    protected final String requestId;
    protected final String trackUrl;

    protected Activity activity;

    protected boolean initialLoad = true;

    public BrowserView(Activity act, String requestId, String trackUrl)
    {
        super(act);

        this.requestId = requestId;
        this.trackUrl = trackUrl;

        // Lets the panel hold focus in touch mode so that onKeyDown receives the back key.
        this.setFocusableInTouchMode(true);

        this.activity = act;

        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

        this.setOrientation(VERTICAL);

        // the content frame will have the webView inside it
        contentFrame = new FrameLayout(act);
        // Weight 1 gives the frame all the height the bar does not take, so the bar stays at the
        // bottom.
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        contentParams.weight = 1.0f;

        contentFrame.setBackgroundColor(Color.WHITE);
        contentFrame.setLayoutParams(contentParams);
        this.setBackgroundColor(Color.WHITE);

        addView(contentFrame);

        if (hasToolbar())
        {
            int minHeight = LAYOUT_MIN_SIZE;
            // Multiplying an int by a float truncates, so 50 at density 1.5 gives 75 px; without
            // resources the unscaled 50 is kept.
            if (getResources() != null) minHeight*=(getResources().getDisplayMetrics().density);

            ShapeDrawable topLayerBG = new ShapeDrawable(new RectShape());
            topLayerBG.getPaint().setColor(NAVBAR_BACKGROUND_COLOR_TOP);

            ShapeDrawable midLayerBG = new ShapeDrawable(new RectShape());
            midLayerBG.getPaint().setColor(NAVBAR_BACKGROUND_COLOR);

            GradientDrawable bottomLayerBG = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                    new int[] {NAVBAR_GRADIENT_COLOR_TOP, NAVBAR_GRADIENT_COLOR_MIDDLE, NAVBAR_GRADIENT_COLOR_BOTTOM});


            final RelativeLayout navBar = new RelativeLayout(act);
            FrameLayout.LayoutParams buttonBarLayoutParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT,
                    minHeight);
            buttonBarLayoutParams.gravity = Gravity.BOTTOM;
            navBar.setLayoutParams(buttonBarLayoutParams);
            navBar.setMinimumHeight(minHeight);


            // Insets expose the top layer as a 1 px line, then a 1 px line of the light layer,
            // with the gradient starting 2 px down.
            LayerDrawable bgLayers = new LayerDrawable(new Drawable[]{topLayerBG, midLayerBG, bottomLayerBG});
            bgLayers.setLayerInset(LAYERID_BG, 0, 1, 0, 0);
            bgLayers.setLayerInset(LAYERID_BG_BOTTOM, 0, 2, 0, 0);

            navBar.setBackgroundDrawable(bgLayers);

            // position the back button in the leftmost slot
            backButton = new NavArrowButton(act, true);
            backButton.setId(BACK_BUTTON_ID);
            RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams(minHeight, minHeight);
            backParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            backParams.addRule(RelativeLayout.CENTER_VERTICAL);
            backParams.leftMargin = LAYOUT_PADDING;
            backParams.rightMargin = LAYOUT_PADDING;
            backButton.setLayoutParams(backParams);
            navBar.addView(backButton);

            backButton.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    webView.goBack();
                }
            });

            // position the forward button next to the back button
            forwardButton = new NavArrowButton(act, false);
            RelativeLayout.LayoutParams forwardParams = new RelativeLayout.LayoutParams(minHeight, minHeight);
            forwardParams.addRule(RelativeLayout.RIGHT_OF, BACK_BUTTON_ID);
            forwardParams.addRule(RelativeLayout.CENTER_VERTICAL);
            forwardParams.leftMargin = LAYOUT_PADDING;
            forwardParams.rightMargin = LAYOUT_PADDING;
            forwardButton.setLayoutParams(forwardParams);
            navBar.addView(forwardButton);

            forwardButton.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    webView.goForward();
                }
            });
            
            // Both stay disabled until updateNavigation runs after a page finishes and sees
            // history.
            backButton.setEnabled(false);
            forwardButton.setEnabled(false);

            // position the close button next to the edge of the navigation bar
            Button closeButton = new Button(act);
            closeButton.setId(CLOSE_BUTTON_ID);
            // The close button is 10 raw pixels shorter than the bar, e.g. 90 px when minHeight is
            // 100.
            RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    minHeight - 10);

            closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            closeParams.addRule(RelativeLayout.CENTER_VERTICAL);
            closeButton.setLayoutParams(closeParams);
            closeButton.setText("Close");
            navBar.addView(closeButton);

            closeButton.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    close();
                }
            });

            progressBar = new ProgressBar(act);
            progressBar.setIndeterminate (true);
            // The spinner is two thirds of the bar height, e.g. 100 / 1.5 gives 66 px after the
            // cast.
            RelativeLayout.LayoutParams progParams = new RelativeLayout.LayoutParams(
                    (int) (minHeight / 1.5),
                    (int) (minHeight / 1.5));

            progParams.addRule(RelativeLayout.LEFT_OF, CLOSE_BUTTON_ID);
            progParams.addRule(RelativeLayout.CENTER_VERTICAL);
            progParams.leftMargin = LAYOUT_PADDING;
            progParams.rightMargin = LAYOUT_PADDING;
            progressBar.setLayoutParams(progParams);

            navBar.addView(progressBar);
            // INVISIBLE rather than GONE keeps its slot reserved, so the layout does not shift
            // when showProgress reveals it.
            progressBar.setVisibility(INVISIBLE);

            // the button bar automatically positions itself below the content frame
            addView(navBar);
        }

    }

    /**
     * Called from the constructor, before a subclass's own fields are set, so the result must not
     * rely on them. It must also return the same value every time, because the toolbar fields stay
     * null when it is false.
     */
    protected abstract boolean hasToolbar();

    @Override
    public void onEvent()
    {

    }

    /**
     * Ends the hosting activity passed to the constructor, not just this view.
     */
    public void close()
    {
        activity.finish();
    }

    /**
     * Handle the back button.
     * @param keyCode Code of the key. Right now only a back press is handled. 
     * @param keyEvent Event to be handled.
     * @return Returns true if handled, otherwise the result of the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) 
    {
        boolean ret;
        if (keyCode == KeyEvent.KEYCODE_BACK) 
        {

            // A back press walks the web history while there is any; otherwise it closes. In both
            // cases the key counts as handled.
            if (webView != null && webView.canGoBack())
                webView.goBack();
            else
                close();

            ret = true;
        }
        else
        {
            ret = super.onKeyDown(keyCode, keyEvent);
        }

        return ret;
    }

    /**
     * Creates an instance of the web browser component with a default ad-friendly configuration.
     *
     * @return WebView object ready for use.
     */
    protected final WebView createWebView()
    {
        // Built from this view's context but not attached; the caller decides where to place it.
        final WebView browser = new WebView(getContext());

        // must be set to support javascript at all
        browser.getSettings().setJavaScriptEnabled(true);

        browser.getSettings().setBuiltInZoomControls(true);

        // always load from the network, never from the cache
        browser.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        browser.setWebViewClient(new WebViewClient()
        {
            // Set once an initial page has been replaced by about:blank, so that the blank page's
            // own start neither re-checks the URL nor shows the spinner.
            private boolean blocked = false;
            
            /*  After the initial load, every link is resolved first;
    			only click urls keep loading inside this view. */
            @Override
            public final boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                final boolean result;
                // we have finished loading the initial content
                // the user must have clicked something, navigation policy depends
                // on the type of click.  We begin our evaluation by resolving the url
                if (!initialLoad)
                {
                    // Returning true stops the WebView from loading the URL itself, so after the
                    // first page only URLs whose resolved action is clickUrl keep loading in this
                    // view.
                    result = (resolveUrl(url).action != UrlClickHandler.ClickAction.clickUrl);
                }
                else
                {
                    // During the initial load every navigation is let through here; onPageStarted
                    // checks it instead.
                    result = false;
                }

                return result;
            }

            @Override
            public final void onPageStarted(WebView view, String url, Bitmap favicon)
            {
                // For example, if the first page resolves to an action other than clickUrl,
                // loading stops, about:blank loads, and the flag makes that next start skip this
                // check.
                if (!blocked && initialLoad && resolveUrl(url).action != UrlClickHandler.ClickAction.clickUrl)
                {
                    view.stopLoading();
                    view.loadUrl("about:blank");
                    blocked = true;
                }

                if (!blocked)
                {
                    showProgress();
                }
            }

            @Override
            public final void onPageFinished(WebView view, String url)
            {
                // Finishing any page, including about:blank, ends the initial phase and resets the
                // block flag.
                updateNavigation(view);
                initialLoad = false;
                blocked = false;
            }
        });

        browser.addJavascriptInterface(new Object(), "RNMDAlertSignal");

        // javascript alert messages are resolved as urls
        browser.setWebChromeClient(new WebChromeClient()
        {
            @Override
            public final boolean onJsAlert(WebView view, String url, String message, JsResult result)
            {
                // Confirms at once so the page's alert call returns without waiting on a dialog.
                result.confirm();

                // The alert text is handled as if it were a clicked URL.
                resolveUrl(message);

                // True tells the WebView the alert was handled, so no dialog is shown.
                return true;
            }
        });

        browser.requestFocus();

        return browser;
    }

    public UrlClickHandler.ClickResult resolveUrl(String url)
    {
        // Passes the view's context, request id and tracking URL with the URL to the handler, and
        // returns its result, whose action drives the loading policy.
        return urlResolver.handleClick(url, this.getContext(), this.requestId, this.trackUrl);
    }

    protected final void showProgress()
    {
        // Guarded because the progress bar exists only when a toolbar was built.
        if (hasToolbar()) progressBar.setVisibility(VISIBLE);
    }

    protected final void updateNavigation(WebView view)
    {
        if (hasToolbar())
        {
            // Button state comes from the WebView's history at the time the page finishes.
            backButton.setEnabled(view.canGoBack());
            forwardButton.setEnabled(view.canGoForward());
            progressBar.setVisibility(INVISIBLE);

        }
    }

    /**
     * A transparent button that draws a triangular arrow instead of text, white when enabled and
     * gray when disabled.
     */
    final static class NavArrowButton extends Button
    {
        private final ShapeDrawable arrowDrawable;

        /**
         * When pointsLeft is true the arrow points left, as used for the back button.
         */
        public NavArrowButton(Context context, boolean pointsLeft)
        {
            super(context);

            // A right-pointing triangle in a 10 by 10 box: tip at (10,5), base from (0,0) to
            // (0,10).
            final Path arrowPath = new Path();
            arrowPath.moveTo(0, 0);
            arrowPath.lineTo(10, 5);
            arrowPath.lineTo(0, 10);
            arrowPath.lineTo(0, 0);

            // xform the points if it's left-facing
            if (pointsLeft)
            {
                // Mirroring x and then shifting by 10 maps the tip (10,5) to (0,5) and the base to
                // x = 10, so the arrow points left within the same box.
                Matrix xform = new Matrix();
                xform.setScale(-1f, 1f);
                xform.postTranslate(10f, 0f);

                arrowPath.transform(xform);
            }

            // The 10 by 10 standard size lets the shape scale to whatever bounds onLayout assigns.
            arrowDrawable = new ShapeDrawable(new PathShape(arrowPath, 10f, 10f));
            arrowDrawable.getPaint().setColor(Color.WHITE);

            this.setBackgroundColor(Color.TRANSPARENT);
        }

        @Override
        protected final void onLayout (boolean changed, int left, int top, int right, int bottom)
        {
            super.onLayout(changed, left, top, right, bottom);

            // The arrow fills the middle third of the button, e.g. 33 to 66 on a 100 px button.
            arrowDrawable.setBounds(getWidth() /3,
                                    getHeight()/3,
                                    2 * getWidth() /3,
                                    2 * getHeight()/3);
        }

        @Override
        protected final void onDraw(Canvas canvas)
        {
            // The color is picked on every draw, so the arrow follows the enabled state set by
            // updateNavigation.
            if (isEnabled())
            {
                arrowDrawable.getPaint().setColor(Color.WHITE);
            }
            else
            {
                arrowDrawable.getPaint().setColor(Color.GRAY);
            }
            arrowDrawable.draw(canvas);
        }
    }
}
