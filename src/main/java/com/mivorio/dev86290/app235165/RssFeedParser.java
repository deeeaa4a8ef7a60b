/*
 * Pulls the RSS tags in one pass. Each recognised tag's trimmed text goes into the channel map
 * until an item starts, then into that item's map until the item ends. When an item ends and it
 * has an enclosure url, it becomes an AudioItem. Fields the item lacks fall back to the channel's
 * values, then to the parameters or to empty strings. The entries list and the valid flag are kept
 * between calls, so getEntries and isValid report the last parse until release drops the list.
 */
package com.mivorio.dev86290.app235165;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * FeedParser for RSS 2.0 podcast feeds (with the iTunes tags): one AudioItem per item that has an
 * enclosure.
 */
public final class RssFeedParser implements FeedParser {

    /**
     * Replaced at each parse and set to null by release, so getEntries returns null before the
     * first parse and after release.
     */
    private List entries;
    private boolean valid;

    @Override
    public List getEntries() {
        return entries;
    }

    @Override
    public boolean isValid() {
        return valid;
    }

    @Override
    public void release() {
        entries = null;
    }

    /**
     * @param feedUrl the feed's url
     * @param title the feed's title when the feed has none; the episodes' album
     * @param description the feed's description when the feed has none
     * @param type the source type of the episodes
     * @param encoding the feed's charset, or null to take it from the XML declaration
     */
    @Override
    public ParseResult parse(ByteArrayInputStream inputStream, String feedUrl, String title, String description,
            PlaybackSource type, String encoding) {
        ParseResult result = new ParseResult();
        // Reset first, so a failed parse never reports an earlier feed's entries or validity.
        entries = new ArrayList();
        valid = false;
        // Holds the tags seen outside any item; it supplies the fallbacks for author, art and
        // album.
        Map<String, String> channel = new HashMap<String, String>();
        Map<String, String> item = null;
        try {
            XmlPullParser parser = Xml.newPullParser();
            // Tags are matched by their prefixed names, such as itunes:duration.
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(inputStream, encoding);
            // nextText leaves the parser on the element's end tag, which next() then steps past.
            // nextText throws on an element that has child elements, which ends the parse with the
            // entries collected so far.
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                String name = parser.getName();
                // Chosen for each event, so a tag inside an item never reaches the channel map.
                Map<String, String> target = (item != null) ? item : channel;
                if (event == XmlPullParser.START_TAG) {
                    if ("rss".equals(name)) {
                        // Only an rss root makes the parse valid; an Atom feed or an HTML page
                        // leaves it false.
                        valid = true;
                    } else if ("item".equals(name)) {
                        item = new HashMap<String, String>();
                    } else if ("enclosure".equals(name) && item != null) {
                        // An enclosure without a url attribute stores null, and the item is then
                        // dropped at its end tag.
                        item.put("url", parser.getAttributeValue(null, "url"));
                    } else if ("itunes:image".equals(name) && !target.containsKey("art")) {
                        // Only the first image at each level counts, and its picture comes from
                        // the href attribute, not from text.
                        target.put("art", parser.getAttributeValue(null, "href"));
                    } else if (("title".equals(name) || "description".equals(name) || "pubDate".equals(name)
                            || "guid".equals(name) || "itunes:author".equals(name) || "itunes:summary".equals(name)
                            || "itunes:duration".equals(name)) && !target.containsKey(name)) {
                        // The first one wins, so an <image><title> doesn't replace the channel's title.
                        target.put(name, parser.nextText().trim());
                    }
                } else if (event == XmlPullParser.END_TAG && "item".equals(name) && item != null) {
                    // An item with a missing or empty enclosure url is skipped, but item is still
                    // reset below.
                    String url = item.get("url");
                    if (url != null && url.length() > 0) {
                        // containsKey is true even for an empty channel title, so an empty feed
                        // title gives an empty album rather than the parameter.
                        String album = channel.containsKey("title") ? channel.get("title") : title;
                        // The id is the guid when there is one, else the enclosure url. Author and
                        // art fall back from the item to the channel, and the description falls
                        // back to itunes:summary, then to "".
                        entries.add(new AudioItem(item.containsKey("guid") ? item.get("guid") : url, url,
                                text(item, "title", ""), type, text(item, "itunes:author", text(channel, "itunes:author", "")),
                                album, text(item, "art", text(channel, "art", "")), seconds(item.get("itunes:duration")),
                                text(item, "description", text(item, "itunes:summary", "")), text(item, "pubDate", "")));
                    }
                    // Reset at every item end, so the tags after it go to the channel map again.
                    item = null;
                }
            }
            // Set only when the whole document was read. On a parser or IO error, complete keeps
            // its initial value, while the entries found so far are still returned.
            result.complete = valid;
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Built even after an error, from the feed's title and description, or from the parameters
        // when the feed's are missing or empty.
        PlaylistInfo info = new PlaylistInfo();
        info.url = feedUrl;
        info.title = text(channel, "title", title);
        info.description = text(channel, "description", description);
        result.info = info;
        result.entries = entries;
        return result;
    }

    /**
     * A missing or empty value gives defaultValue, so an empty tag falls back just like an absent
     * one.
     */
    private static String text(Map<String, String> map, String name, String defaultValue) {
        String value = map.get(name);
        return (value == null || value.length() == 0) ? defaultValue : value;
    }

    /**
     * Reads an itunes:duration of seconds, m:ss or h:mm:ss; 0 if absent or malformed.
     */
    private static int seconds(String duration) {
        int seconds = 0;
        if (duration != null && duration.length() > 0) {
            try {
                // Each part multiplies the total so far by sixty: 1:02:03 gives (1*60+2)*60+3 =
                // 3723, 1:00 gives 60, and 45 gives 45.
                for (String part : duration.split(":")) {
                    seconds = seconds * 60 + Integer.parseInt(part.trim());
                }
            } catch (NumberFormatException e) {
                // Any non-numeric part, as in 1:0a, makes the whole duration 0.
                return 0;
            }
        }
        return seconds;
    }
}
