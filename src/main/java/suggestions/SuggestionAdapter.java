/*
 * Feeds a dropdown: getFilter returns one shared Filter whose performFiltering builds the rows
 * from the typed text and KNOWN_SITES, and whose publishResults swaps them into the adapter.
 * Filter runs performFiltering off the main thread and publishResults on it, so the adapter's
 * contents change only on the UI thread.
 */
package suggestions;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Suggestions for the browser's address bar: the typed text itself (to search for or open), then
 * each of the home page's shortcut sites whose address contains it. Rows are the given layout's
 * android:id/text1 TextView.
 */
public class SuggestionAdapter extends ArrayAdapter<String> {
    private static final String[] KNOWN_SITES = {
            "https://www.instagram.com",
            "https://www.facebook.com",
            "https://www.google.com",
            "http://www.veoh.com",
            "http://www.snagfilms.com",
            "https://www.twitch.tv",
            "https://www.imdb.com",
            "https://www.ted.com"
    };

    private final Filter filter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            List<String> suggestions = new ArrayList<>();
            // Null or blank input gives no rows. Otherwise the typed text comes first, then each
            // site containing its lower-cased form: typing .COM gives .COM plus the seven sites
            // containing .com. A site typed exactly is listed once, as the typed row.
            String typed = constraint == null ? "" : constraint.toString().trim();
            if (!typed.isEmpty()) {
                suggestions.add(typed);
                String lower = typed.toLowerCase(Locale.ROOT);
                for (String site : KNOWN_SITES) {
                    if (site.contains(lower) && !site.equals(lower)) suggestions.add(site);
                }
            }
            FilterResults results = new FilterResults();
            results.values = suggestions;
            results.count = suggestions.size();
            return results;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Notification is held off during clear and addAll, so the view is updated once, by
            // notifyDataSetChanged.
            setNotifyOnChange(false);
            clear();
            addAll((List<String>) results.values);
            notifyDataSetChanged();
        }
    };

    public SuggestionAdapter(Context context, int layoutRes) {
        super(context, layoutRes, android.R.id.text1);
    }

    @Override
    public Filter getFilter() {
        return filter;
    }
}
