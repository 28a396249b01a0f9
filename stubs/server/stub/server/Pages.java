// Stand-in for the server's web pages (home bundle, Find/Me tabs, message lists, new contact, sign records) as small HTML.
package stub.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

/** Small HTML pages; links into the app go through the page bridge (window.external). */
final class Pages {
    private static final Map<String, String> TYPE_NAMES = Map.ofEntries(Map.entry("sys", "系统消息"), Map.entry("remind", "提醒"),
            Map.entry("dynamic", "动态"), Map.entry("todo", "待办"), Map.entry("announce", "通告"), Map.entry("report", "工作报告"),
            Map.entry("schedule", "日程"), Map.entry("share", "分享"), Map.entry("vote", "投票"), Map.entry("activity", "活动"));

    String home(String base, String uid, List<String[]> apps) {
        StringBuilder b = new StringBuilder("<h3>工作台</h3><ul>");
        for (String[] app : apps) { // name, page, win
            String call = !app[2].isEmpty() ? "external.openWin(JSON.stringify({id:'" + app[2] + "',param:{signType:1}}))"
                    : "external.openH5('" + base + "/svc/phone/" + app[1] + "?uid=" + uid + "')";
            b.append("<li><a href=\"#\" onclick=\"").append(esc(call)).append(";return false\">").append(esc(app[0])).append("</a></li>");
        }
        if (apps.isEmpty()) {
            b.append("<li>欢迎使用</li>");
        }
        return page("首页", b.append("</ul>").append(tabTitle("首页")).toString());
    }

    String find(String base, String uid, Map<String, Integer> unread) {
        StringBuilder b = new StringBuilder("<h3>发现</h3><ul>");
        for (Map.Entry<String, Integer> e : unread.entrySet()) {
            String url = base + "/svc/phone/" + (e.getKey().equals("dynamic") ? "activityCenter/msgTrends?" : "discovery/gzlist/gzlist?type=" + e.getKey() + "&")
                    + "uid=" + uid;
            b.append("<li><a href=\"#\" onclick=\"").append(esc("external.openH5('" + url + "')")).append(";return false\">")
                    .append(TYPE_NAMES.get(e.getKey())).append("</a>").append(e.getValue() > 0 ? " (" + e.getValue() + ")" : "").append("</li>");
        }
        return page("发现", b.append("</ul>").append(tabTitle("发现")).toString());
    }

    String me(ObjectNode m, String tenantName) {
        StringBuilder b = new StringBuilder("<h3>").append(esc(m.get("NickName").asText())).append("</h3><p>")
                .append(esc(tenantName)).append(" ").append(esc(m.get("OrgName").asText())).append("</p><p>手机：")
                .append(esc(m.get("Mobile").asText())).append("<br>邮箱：").append(esc(m.get("Email").asText())).append("</p><ul>");
        String[][] items = {{"SwitchCompany", "切换企业"}, {"BindMobile", "绑定手机"}, {"UpdatePassword", "修改密码"}, {"Feedback", "意见反馈"}};
        for (String[] item : items) {
            b.append("<li><a href=\"#\" onclick=\"").append(esc("external.openWin(JSON.stringify({id:'" + item[0] + "',title:'" + item[1] + "'}))"))
                    .append(";return false\">").append(item[1]).append("</a></li>");
        }
        b.append("<li><a href=\"#\" onclick=\"external.checkUpdate();return false\">检查更新</a></li>")
                .append("<li><a href=\"#\" onclick=\"external.logout();return false\">退出登录</a></li></ul>").append(tabTitle("我"));
        return page("我", b.toString());
    }

    String messages(String type, List<ObjectNode> list) {
        StringBuilder b = new StringBuilder("<h3>").append(esc(TYPE_NAMES.getOrDefault(type, type))).append("</h3>");
        for (JsonNode x : list) {
            b.append("<div><b>").append(esc(x.get("title").asText())).append("</b><p>").append(esc(x.get("content").asText())).append("</p></div>");
        }
        if (list.isEmpty()) {
            b.append("<p>暂无内容</p>");
        }
        return page(TYPE_NAMES.getOrDefault(type, type), b.toString());
    }

    String newContact(String uid, String token, boolean unit, Map<String, String> categories) {
        StringBuilder b = new StringBuilder("<h3>").append(unit ? "新建往来单位联系人" : "新建个人联系人")
                .append("</h3><form method=\"post\" action=\"save\"><input type=\"hidden\" name=\"uid\" value=\"").append(esc(uid))
                .append("\"><input type=\"hidden\" name=\"token\" value=\"").append(esc(token))
                .append("\"><input type=\"hidden\" name=\"type\" value=\"").append(unit ? "unit" : "personal")
                .append("\"><p>姓名 <input name=\"NickName\"></p><p>手机 <input name=\"Mobile\"></p><p>单位 <input name=\"OrgName\"></p>");
        if (unit) {
            b.append("<p>分类 <select name=\"categoryId\">");
            categories.forEach((id, name) -> b.append("<option value=\"").append(esc(id)).append("\">").append(esc(name)).append("</option>"));
            b.append("</select></p>");
        }
        return page("新建联系人", b.append("<button type=\"submit\">保存</button></form>").toString());
    }

    String saved(String name) {
        return page("已保存", "<p>联系人 " + esc(name) + " 已保存。</p><p><a href=\"#\" onclick=\"external.navBack('location.reload();');return false\">返回</a></p>");
    }

    String signRecords(List<ObjectNode> records) {
        SimpleDateFormat time = new SimpleDateFormat("HH:mm");
        StringBuilder b = new StringBuilder("<h3>今日打卡</h3><ul>");
        for (JsonNode x : records) {
            b.append("<li>").append(x.get("status").asText().equals("signIn") ? "签到 " : "签退 ")
                    .append(time.format(new Date(x.get("time").asLong()))).append(" ").append(esc(x.path("site").asText(""))).append("</li>");
        }
        if (records.isEmpty()) {
            b.append("<li>今日尚未打卡</li>");
        }
        return page("考勤", b.append("</ul>").toString());
    }

    String privacy() {
        return page("隐私政策", "<h3>隐私政策</h3><p>本应用仅在提供服务所必需的范围内收集和使用您的信息。</p>");
    }

    String message(String text) {
        return page("提示", "<p>" + esc(text) + "</p>");
    }

    /** A tab page sets its title bar's title through the bridge once loaded. */
    private static String tabTitle(String title) {
        return "<script>external.seTitleButtonTitle(JSON.stringify({title:'" + title + "'}));</script>";
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
                + esc(title) + "</title></head><body>" + body + "</body></html>";
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
