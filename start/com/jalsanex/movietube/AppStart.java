package com.jalsanex.movietube;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start: launches the app from its launcher (SplashActivity) against the stand-in web service, follows each
 * activity it starts to MainActivity's home screen, and prints the rows and items that screen shows.
 * Run with: mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
public class AppStart extends AppTestBase {
    @Test
    public void start() {
        System.out.println("MovieTube against the web service at " + AppConfig.serverHost);
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        MainActivity main = follow(splash, MainActivity.class);
        // Polls until the home list exists and its adapter holds at least one row; a missing list
        // or adapter counts as not ready.
        waitUntil("home rows", () -> {
            RecyclerView list = main.findViewById(R.id.list_recommendation_songs);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() > 0;
        });
        RecyclerView rows = main.findViewById(R.id.list_recommendation_songs);
        // A RecyclerView creates its child views only during layout, so it is measured 1080 px
        // wide and at most 20000 px tall first; rows past that height are not printed.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        rows.layout(0, 0, 1080, rows.getMeasuredHeight());
        print(rows, "");
    }

    /** Prints the text of each TextView, one row per nested list. */
    private static void print(View view, String indent) {
        // Only visible TextViews with text print; hidden or empty ones are skipped.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            String inner = view instanceof RecyclerView && indent.length() > 0 ? indent + "  " : indent;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), view instanceof RecyclerView ? inner : indent);
        }
    }
}
