/*
 * Drives ListActivity, DetailPage and ILBA_ColumnAny against the served JSON in
 * this.server.content and compares what they show with it. List cards open detail pages, and those
 * pages' play button or episode rows start MainActivity with a file_url. Season rows show names
 * and episodes, and a stopped server or a wrong api_key shows a toast and leaves the grid with no
 * adapter. The helpers open each screen and wait until its data has arrived. firstChild forces a
 * layout so RecyclerView children exist to inspect.
 */
package com.sydalin.myzonetv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import contentserver.ServerTest;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The content jobs: lists, details and their errors, against the content server replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentJobsTest extends ServerTest {
    @Test
    public void moviesListOpensDetailThatPlaysTheMovie() throws Exception {
        ListActivity list = openList("Movies");
        RecyclerView grid = list.findViewById(R.id.rvList);
        // A two-column grid, with titles in the same order as the server's movies array.
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(titles("movies"), listedTitles(grid));
        View card = firstChild(grid);
        assertEquals("The Quiet Harbour", ((TextView) card.findViewById(R.id.tvMovieName)).getText().toString());
        ImageView poster = card.findViewById(R.id.ivBannerItem);
        // Poster images load asynchronously, so the check waits for a drawable.
        await(() -> poster.getDrawable() != null, 10000, 10);

        card.findViewById(R.id.clBanner).performClick();
        // The card carries the movie's id and type to DetailPage.
        Intent detail = nextStarted(list, DetailPage.class);
        assertEquals("1", detail.getStringExtra("videoid"));
        assertEquals("movie", detail.getStringExtra("videoType"));
        DetailPage page = openDetail(detail, "The Quiet Harbour");
        assertEquals("2019", text(page, R.id.tvReleaseDate));
        assertEquals("HD", text(page, R.id.tvQuality));
        assertEquals("Drama", text(page, R.id.tvGenre));
        assertEquals("A lighthouse keeper finds a message that changes a small town.", text(page, R.id.tvDescription));
        await(() -> ((ImageView) page.findViewById(R.id.playerThumbail)).getDrawable() != null, 10000, 10);
        View play = page.findViewById(R.id.playBtn);
        assertEquals(View.VISIBLE, play.getVisibility());
        play.performClick();
        // Play hands the first video's file_url to MainActivity as its url extra.
        assertEquals(movie(0).getAsJsonArray("videos").get(0).getAsJsonObject().get("file_url").getAsString(),
                nextStarted(page, MainActivity.class).getStringExtra("url"));

        // The back arrow finishes the list activity.
        list.findViewById(R.id.ivBack).performClick();
        assertTrue(list.isFinishing());
    }

    @Test
    public void seriesDetailListsSeasonEpisodesThatPlay() throws Exception {
        ListActivity list = openList("Tv Shows");
        RecyclerView grid = list.findViewById(R.id.rvList);
        assertEquals(titles("tvseries"), listedTitles(grid));
        firstChild(grid).findViewById(R.id.clBanner).performClick();
        Intent detail = nextStarted(list, DetailPage.class);
        assertEquals("tvseries", detail.getStringExtra("videoType"));
        DetailPage page = openDetail(detail, "Coastal Lines");

        Spinner seasons = page.findViewById(R.id.spSeason);
        // One spinner entry per season; picking the second changes the episodes shown in
        // rvColumnAny.
        assertEquals(2, seasons.getAdapter().getCount());
        assertEquals("Season 1", seasons.getAdapter().getItem(0));
        assertEquals("Season 2", seasons.getAdapter().getItem(1));
        seasons.setSelection(1);
        RecyclerView episodes = page.findViewById(R.id.rvColumnAny);
        // The episode list changes some time after the selection, so this waits for season 2's
        // first episode.
        await(() -> episodes.getAdapter() != null
                && "The South Line".equals(((ILBA_SeasonList) episodes.getAdapter()).getList().get(0).getEpisodesName()), 10000, 10);
        assertEquals(2, episodes.getAdapter().getItemCount());
        View episode = firstChild(episodes);
        assertEquals("The South Line", ((TextView) episode.findViewById(R.id.tvMovieNameE)).getText().toString());
        episode.findViewById(R.id.clBanner).performClick();
        // The expected URL is read from the second season in the server's JSON.
        JsonObject season2 = this.server.content.getAsJsonArray("tvseries").get(0).getAsJsonObject()
                .getAsJsonArray("season").get(1).getAsJsonObject();
        assertEquals(season2.getAsJsonArray("episodes").get(0).getAsJsonObject().get("file_url").getAsString(),
                nextStarted(page, MainActivity.class).getStringExtra("url"));
    }

    @Test
    public void seasonRowsShowTheirNamesAndEpisodes() {
        // Appends an empty third season to the server's own JSON array, then converts the seasons
        // to Season objects with Gson.
        JsonArray json = this.server.content.getAsJsonArray("tvseries").get(0).getAsJsonObject().getAsJsonArray("season");
        JsonObject empty = new JsonObject();
        empty.addProperty("seasons_name", "Season 3");
        empty.add("episodes", new JsonArray());
        json.add(empty);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView rows = new RecyclerView(activity);
        rows.setLayoutManager(new LinearLayoutManager(activity));
        rows.setAdapter(new ILBA_ColumnAny(activity, Arrays.asList(new Gson().fromJson(json, Season[].class))));
        activity.setContentView(rows);
        // Forces measure and layout so the three rows are bound.
        firstChild(rows);
        assertEquals(3, rows.getChildCount());
        // Only the two real seasons are checked row by row; each row's episode list is horizontal
        // and shows names in JSON order.
        for (int i = 0; i < 2; i++) {
            View row = rows.getChildAt(i);
            JsonObject season = json.get(i).getAsJsonObject();
            assertEquals(season.get("seasons_name").getAsString(), ((TextView) row.findViewById(R.id.tvTypeAny)).getText().toString());
            RecyclerView episodes = row.findViewById(R.id.rvRowAny);
            assertEquals(LinearLayoutManager.HORIZONTAL, ((LinearLayoutManager) episodes.getLayoutManager()).getOrientation());
            List<String> names = new ArrayList<>();
            for (int j = 0; j < episodes.getChildCount(); j++) {
                names.add(((TextView) episodes.getChildAt(j).findViewById(R.id.tvMovieNameE)).getText().toString());
            }
            List<String> expected = new ArrayList<>();
            season.getAsJsonArray("episodes").forEach(e -> expected.add(e.getAsJsonObject().get("episodes_name").getAsString()));
            assertEquals(expected, names);
        }
        // Although its seasons_name is Season 3, the empty season's row keeps the inflated
        // layout's text and gets no episode adapter.
        TextView fresh = LayoutInflater.from(activity).inflate(R.layout.item_column_any, null).findViewById(R.id.tvTypeAny);
        assertEquals(fresh.getText().toString(), ((TextView) rows.getChildAt(2).findViewById(R.id.tvTypeAny)).getText().toString());
        assertNull(((RecyclerView) rows.getChildAt(2).findViewById(R.id.rvRowAny)).getAdapter());
    }

    @Test
    public void onlyMoviesInAnyCaseListsMovies() throws Exception {
        // Movie title matching ignores case, and a missing title lists series.
        assertEquals(titles("movies"), listedTitles(openList("mOVIES").findViewById(R.id.rvList)));
        assertEquals(titles("tvseries"), listedTitles(openList(null).findViewById(R.id.rvList)));
    }

    @Test
    public void releaseWithoutDashKeepsTheLayoutText() throws Exception {
        // The change is made in the server's JSON before the detail page asks for it.
        movie(0).addProperty("release", "Spring 2019");
        DetailPage page = openDetail(new Intent().putExtra("videoid", "1").putExtra("videoType", "movie"), "The Quiet Harbour");
        TextView fresh = LayoutInflater.from(page).inflate(R.layout.activity_detail, null).findViewById(R.id.tvReleaseDate);
        assertEquals(fresh.getText().toString(), text(page, R.id.tvReleaseDate));
    }

    @Test
    public void stoppedServerShowsNoInternetConnection() throws Exception {
        // With the server down, the list shows a toast and never gets an adapter.
        this.server.stop();
        ListActivity list = Robolectric.buildActivity(ListActivity.class, new Intent().putExtra("title", "Movies")).setup().get();
        await(() -> ShadowToast.getTextOfLatestToast() != null, 10000, 10);
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
        assertNull(((RecyclerView) list.findViewById(R.id.rvList)).getAdapter());
    }

    @Test
    public void wrongKeyShowsTheErrorToast() throws Exception {
        // api_key is a static field on ApiService, swapped by reflection and put back in finally
        // so later tests keep the working key.
        Field key = ApiService.class.getDeclaredField("api_key");
        key.setAccessible(true);
        Object appKey = key.get(null);
        key.set(null, "WRONG_KEY");
        try {
            // The server's JSON error body is shown word for word as the toast.
            String refused = "{\"status\":\"error\",\"message\":\"invalid api_secret_key\"}";
            ListActivity list = Robolectric.buildActivity(ListActivity.class, new Intent().putExtra("title", "Tv Shows")).setup().get();
            await(() -> ShadowToast.getTextOfLatestToast() != null, 10000, 10);
            assertEquals(refused, ShadowToast.getTextOfLatestToast());
            assertNull(((RecyclerView) list.findViewById(R.id.rvList)).getAdapter());
            Robolectric.buildActivity(DetailPage.class, new Intent().putExtra("videoid", "1").putExtra("videoType", "movie")).setup();
            // The detail page raises the second toast with the same body.
            await(() -> ShadowToast.shownToastCount() == 2, 10000, 10);
            assertEquals(refused, ShadowToast.getTextOfLatestToast());
        } finally {
            key.set(null, appKey);
        }
    }

    /**
     * A null title puts no extra on the intent at all, the case onlyMoviesInAnyCaseListsMovies
     * relies on.
     */
    private static ListActivity openList(String title) throws Exception {
        Intent intent = new Intent();
        if (title != null) {
            intent.putExtra("title", title);
        }
        ListActivity list = Robolectric.buildActivity(ListActivity.class, intent).setup().get();
        RecyclerView grid = list.findViewById(R.id.rvList);
        // Returns only once the grid has an adapter, which marks the list as loaded.
        await(() -> grid.getAdapter() != null, 10000, 10);
        return list;
    }

    private static DetailPage openDetail(Intent intent, String title) throws Exception {
        DetailPage page = Robolectric.buildActivity(DetailPage.class, intent).setup().get();
        // The title view showing the expected title marks the details as loaded.
        await(() -> title.equals(text(page, R.id.tvMovieName)), 10000, 10);
        return page;
    }

    /**
     * Reads titles from the adapter's data rather than from views, so rows not laid out still
     * count.
     */
    private static List<String> listedTitles(RecyclerView grid) {
        List<String> titles = new ArrayList<>();
        for (MovieListModel item : ((ILBA_MovieList) grid.getAdapter()).getList()) {
            titles.add(item.getTitle());
        }
        return titles;
    }

    /**
     * Titles straight from the server's JSON group, in array order.
     */
    private List<String> titles(String group) {
        List<String> titles = new ArrayList<>();
        JsonArray items = this.server.content.getAsJsonArray(group);
        items.forEach(item -> titles.add(item.getAsJsonObject().get("title").getAsString()));
        return titles;
    }

    private JsonObject movie(int index) {
        return this.server.content.getAsJsonArray("movies").get(index).getAsJsonObject();
    }

    /**
     * Measures and lays out the list at 480 by 1600 pixels so the RecyclerView creates its
     * children, then returns the first, or null if there is none.
     */
    private static View firstChild(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return list.getChildAt(0);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
