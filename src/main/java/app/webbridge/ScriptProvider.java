package app.webbridge;

/**
 * The script loaded into each finished page: it reports every &lt;video&gt;'s source to the
 * VideoSniffer bridge, which MainActivity registers as "sniffer", with the page title and address.
 */
public class ScriptProvider {
    public static String getInjectedScript() {
        return "javascript:(function(){"
                + "var videos=document.getElementsByTagName('video');"
                + "for(var i=0;i<videos.length;i++){"
                + "var video=videos[i];"
                + "if(video.currentSrc||video.src){"
                + "sniffer.onVideoSrcItercept(video.currentSrc||video.src,document.title,location.href);"
                + "}else{"
                + "var sources=[];var tags=video.getElementsByTagName('source');"
                + "for(var j=0;j<tags.length;j++){sources.push(tags[j].src);}"
                + "if(sources.length>0){sniffer.onVideoSourcesItercept(JSON.stringify(sources),document.title,location.href);}"
                + "}}})()";
    }
}
