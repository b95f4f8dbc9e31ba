/*
 * Turns shared text holding a music song link into a Feed.MusicLink on a background thread.
 * parseUrl takes the first http(s) address, resolves short share links by fetching their page and
 * taking its first embedded URL, and rewrites desktop song addresses to the mobile song page. It
 * then downloads that page for a title and image, pulls a numeric song id from the URI, and when
 * one is found posts two doubly AES-encrypted form requests for song details and a playback
 * address. The filled link, or null on any failure, goes to the callback.
 */
package com.rentevio.android.utils.wangyimusic;

import android.app.Activity;
import android.text.TextUtils;

import com.rentevio.android.http.response.model.Feed;
import com.rentevio.android.utils.StringCodecUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class WangyiMusicUtil {
    /**
     * KEY1 drives the first of two AES passes and KEY2 the second, both with IV; each is 16
     * characters, so both passes use AES-128 with a 16-byte IV.
     */
    private final static String KEY1 = "0CoJUm6Qyw8W8jud";
    private final static String IV = "0102030405060708";
    private final static String KEY2 = "tDlm2QZLSRUIuwkj";
    /**
     * Sent unchanged as the encSecKey form field beside each encrypted params value.
     */
    private final static String ENC = "6eb1b01680f88137478197ed98ad62eb89a018b7a4bf6defc787529e6edc3ea096290a682fe60b08e2afd93d7eb040bf0cc43615b7d06faeef9fde42a2c136bc92842898f56b9059eb17babcbe1a7520714780a0ed666c7a83514973359e13eb3b33a9e05c7f2cd91bfc4dd0a224bae8a329434524415163301ca7d06e854622";

    /**
     * Matches an http or https address: dotted host labels of word characters or hyphens, then an
     * optional path of word characters and a few URL symbols.
     */
    private static final String music_http_regexp
            = "(http|https)://([\\w-]+\\.)+[\\w-]+(/[\\w-./?%&=]*)?";

    private static final Pattern musicShareLinkReg = Pattern.compile(music_http_regexp);

    /**
     * Rewrites a desktop song address, http or https, into the https mobile song form by replacing
     * the desktop prefix text, so a /song?id=42 path becomes /m/song?id=42; any other URL is
     * returned as is.
     */
    private static String switchUrl(String url) {
        if (url.startsWith("https://music.163.com/song")) {
            String tmpUrl =
                    url.replace("https://music.163.com/song", "https://y.music.163.com/m/song");
            return tmpUrl;
        }
        if (url.startsWith("http://music.163.com/song")) {
            String tmpUrl = url.replace("http://music.163.com/song", "https://y.music.163.com/m/song");
            return tmpUrl;
        }
        return url;
    }

    /**
     * Fetches the page and returns the first URL in its body, or null when the request throws
     * IOException or the body has no URL.
     */
    private static String extractedAdaptUrl(String url) {
        String body;
        try {
            body = doGet(url);
            String link = extractedLink(body);
            return link;
        } catch (IOException e) {

        }
        return null;
    }

    private static String extractedLink(String msg) {
        String link;
        Matcher matcher = musicShareLinkReg.matcher(msg);
        // The loop returns on its first pass, so it acts as a single find.
        while (matcher.find()) {
            link = matcher.group();
            return link;
        }
        return null;
    }

    /*
    发生网络请求，只允许在子线程中运行
    */
    private static String doGet(String link) throws IOException {
        // A malformed link throws MalformedURLException, an IOException, which extractedAdaptUrl
        // turns into null.
        URL url = new URL(link);
        Request request = new Request.Builder().url(url).build();
        // A new client is built for each call and the whole body is read into memory.
        OkHttpClient client = new OkHttpClient();
        String body = client.newCall(request).execute().body().string();
        return body;
    }

    /**
     * 在子线程中解析网易云音乐分享链接，结果通过回调返回（传入Activity时在其UI线程回调）
     */
    public static void parseUrl(String url, MusicParseingCallback getFeedMusic, final Activity... activity) {
        // Only activity[0] is used; any further activities passed are ignored.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String v2_url = url;
                    Feed.MusicLink musicLink = new Feed.MusicLink();
                    // Takes the first http or https run up to whitespace or a non-breaking space,
                    // so any words after the link in the share text are dropped.
                    Pattern p = Pattern.compile("https?://[^\\s\\xa0]+");
                    Matcher m = p.matcher(v2_url);
                    String shareUrl;
                    if (m.find()) {
                        shareUrl = m.group(0);
                    } else {
                        shareUrl = "";
                    }

                    // Text with no URL ends here with a null result, before any network request.
                    if (TextUtils.isEmpty(shareUrl)) {
                        if (activity.length > 0) {
                            activity[0].runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    getFeedMusic.onFinished(null);
                                }
                            });
                        } else {
                            getFeedMusic.onFinished(null);
                        }
                        return;
                    }
                    // A short share link is replaced by the first URL found in its page; if that
                    // fetch fails or finds none, the result is null.
                    if (shareUrl.startsWith("http://163cn.tv/") || shareUrl.startsWith("https://163cn.tv/")) {
                        shareUrl = extractedAdaptUrl(shareUrl);
                        if (shareUrl == null) {
                            if (activity.length > 0) {
                                activity[0].runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        getFeedMusic.onFinished(null);
                                    }
                                });
                            } else {
                                getFeedMusic.onFinished(null);
                            }
                            return;
                        }
                    }

                    shareUrl = switchUrl(shareUrl);
                    // URI.create throws IllegalArgumentException for an invalid address, which the
                    // outer catch turns into a null result.
                    URI uri = URI.create(shareUrl);
                    musicLink.setSource_url(shareUrl);
                    // Title and summary start as empty strings so they are never null; summary is
                    // not filled anywhere later.
                    musicLink.setTitle("");
                    musicLink.setSummary("");
                    // This one client also serves both API calls below.
                    OkHttpClient client = new OkHttpClient();
                    Request request = new Request.Builder().url(shareUrl).build();
                    Response response = client.newCall(request).execute();
                    String html = response.body().string();
                    // The dot does not match newlines, so a title is found only when both tags sit
                    // on one line, and the greedy group runs to the last closing tag on it.
                    m = (Pattern.compile("<title>(.*)</title>")).matcher(html);
                    if (m.find()) {
                        musicLink.setTitle(m.group(1));
                    }
                    // The og:title meta tag is used only when the title tag is missing or empty.
                    if (musicLink.getTitle() == null || musicLink.getTitle().equals("")) {
                        m = (Pattern.compile("og:title\" content=\"(.*)\"")).matcher(html);
                        if (m.find()) {
                            musicLink.setTitle(m.group(1));
                        }
                    }

                    m = (Pattern.compile("og:image\" content=\"(.*)\"")).matcher(html);
                    if (m.find()) {
                        musicLink.setLogo_url(m.group(1));
                    }

                    // Without an og:image the logo falls back to favicon.ico at the root of the
                    // page's own scheme and host.
                    if (musicLink.getLogo_url() == null || musicLink.getLogo_url().equals("")) {
                        musicLink.setLogo_url(
                                String.format("%s://%s/favicon.ico", uri.getScheme(), uri.getAuthority()));
                    }

                    // musicId stays empty unless one of three URI shapes yields digits: a root
                    // path with id= in the fragment, a /song or /m/song path with id= in the
                    // query, or any other path containing /song/ followed by digits and a slash.
                    String musicId = "";
                    if (StringCodecUtils.INSTANCE.compareIgnoreCase(uri.getPath(), "/") == 0) {
                        if (!StringCodecUtils.INSTANCE.isEmpty(uri.getFragment())) {
                            // The word boundary before id means a fragment like /song?id=42 gives
                            // 42, while songid=42 does not match.
                            m = (Pattern.compile("\\bid=(\\d+)")).matcher(uri.getFragment());
                            if (m.find()) {
                                musicId = m.group(1);
                            }
                        }
                    } else if (StringCodecUtils.INSTANCE.compareIgnoreCase(uri.getPath(), "/song") == 0 ||
                            StringCodecUtils.INSTANCE.compareIgnoreCase(uri.getPath(), "/m/song") == 0) {
                        if (!StringCodecUtils.INSTANCE.isEmpty(uri.getQuery())) {
                            m = (Pattern.compile("\\bid=(\\d+)")).matcher(uri.getQuery());
                            if (m.find()) {
                                musicId = m.group(1);
                            }
                        }
                    } else if (!StringCodecUtils.INSTANCE.isEmpty(uri.getPath())) {
                        // A slash is needed after the digits, so /song/42/ gives 42 but a path
                        // ending in /song/42 gives nothing.
                        m = (Pattern.compile("/song/(\\d+)/")).matcher(uri.getPath());
                        if (m.find()) {
                            musicId = m.group(1);
                        }
                    }

                    // Without an id the callback gets only the source URL, title, summary and
                    // logo.
                    if (!StringCodecUtils.INSTANCE.isEmpty(musicId)) {
                        // Song fields are set to empty strings first so they stay non-null when
                        // either API call returns an empty body.
                        musicLink.setSource(1);
                        musicLink.setUrl("");
                        musicLink.setName("");
                        musicLink.setArtist("");
                        musicLink.setAlbum("");
                        musicLink.setCover("");
                        musicLink.setMusicId(musicId);
                        JSONObject paramJson = new JSONObject();
                        paramJson.put("id", musicId);
                        // c holds a JSON array string with one object, so id 42 gives
                        // [{"id":"42"}].
                        paramJson.put("c", String.format("[{\"id\":\"%s\"}]", musicId));
                        paramJson.put("csrf_token", "");
                        // Params are encrypted twice: the JSON with KEY1, then that Base64 output
                        // with KEY2, both using IV.
                        String params = AESUtils.encrypt(AESUtils.encrypt(paramJson.toString(), KEY1, IV), KEY2, IV);
                        RequestBody songDetailRequestBody = new FormBody.Builder().add("params", params).add("encSecKey", ENC).build();
                        String songDetailResp = client.newCall(new Request.Builder().url("https://music.163.com/weapi/v3/song/detail?csrf_token=").addHeader("Content-Type", "application/x-www-form-urlencoded").addHeader("Referer", shareUrl).post(songDetailRequestBody).build()).execute().body().string();
                        if (!TextUtils.isEmpty(songDetailResp)) {
                            // Only the first song, its first artist and its album are read; a
                            // missing key or empty array throws, and the outer catch then yields
                            // null, dropping fields already set.
                            JSONObject songJson = new JSONObject(songDetailResp).getJSONArray("songs").getJSONObject(0);
                            musicLink.setName(songJson.getString("name"));
                            musicLink.setArtist(songJson.getJSONArray("ar").getJSONObject(0).getString("name"));
                            JSONObject albumJson = songJson.getJSONObject("al");
                            musicLink.setAlbum(albumJson.getString("name"));
                            musicLink.setCover(albumJson.getString("picUrl") + "?param=200y200");
                        }
                        JSONObject d = new JSONObject();
                        // ids holds the id inside brackets as text, so 42 gives [42], and the
                        // request asks for level standard with aac encoding.
                        d.put("ids", String.format("[%s]", musicId));
                        d.put("level", "standard");
                        d.put("encodeType", "aac");
                        d.put("csrf_token", "");
                        String params2 = AESUtils.encrypt(AESUtils.encrypt(d.toString(), KEY1, IV), KEY2, IV);
                        RequestBody requestBody = new FormBody.Builder().add("params", params2).add("encSecKey", ENC).build();
                        String urlResp = client.newCall(new Request.Builder().url("https://music.163.com/weapi/song/enhance/player/url/v1?csrf_token=").addHeader("Content-Type", "application/x-www-form-urlencoded").addHeader("Referer", "https://music.163.com/").post(requestBody).build()).execute().body().string();
                        if (!TextUtils.isEmpty(urlResp)) {
                            // The url of the first data entry becomes the play address.
                            musicLink.setUrl(new JSONObject(urlResp).getJSONArray("data").getJSONObject(0).getString("url"));
                        }
                    }
                    if (activity.length > 0) {
                        activity[0].runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                getFeedMusic.onFinished(musicLink);
                            }
                        });
                    } else {
                        getFeedMusic.onFinished(musicLink);
                    }
                } catch (Exception e2) {

                    // The failure event is logged to analytics only when an Activity was passed,
                    // because onEvent needs a Context.
                    if (activity.length > 0) {
                        MobclickAgent.onEvent(activity[0], "publish_music_link_analysis_fail");
                    }

                    if (activity.length > 0) {
                        activity[0].runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                getFeedMusic.onFinished(null);
                            }
                        });
                    } else {
                        getFeedMusic.onFinished(null);
                    }

                }
            }
        }).start();
    }

}
