// Stand-in for the app server's endpoints (app/client, app/www, svc/phone, yop, attendance, upload, report): state in memory, seeded from data.json.
package stub.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import stub.server.StubServer.Part;
import stub.server.StubServer.Reply;
import stub.server.StubServer.Req;

/** The endpoints. Calls are serialized by the caller, so the state needs no locking. */
final class Api {
    static final int RET_OK = 0, RET_TIMEOUT = 65533, RET_AUTH = 65539, RET_FAIL = 1;
    private static final String[] MEMBER_FIELDS = {"Uid", "UserName", "NickName", "PYQuanPin", "PYInitial", "Birthday", "Tel", "QQ", "WeChat"};
    /** Page path under /svc/phone -> message type it lists. */
    private static final Map<String, String> MESSAGE_PAGES = Map.of(
            "remindCenter/index", "remind", "systemMsg/msgSystem", "sys", "activityCenter/msgTrends", "dynamic",
            "workbench/todo", "todo", "announce/list", "announce", "report/report_page", "report",
            "schedule/scheduleAll", "schedule", "discovery/gzlist/gzlist", "");
    /** Notification / WeChat message type -> page path. */
    private static final Map<String, String> TYPE_PAGES = Map.of(
            "sys", "systemMsg/msgSystem", "remind", "remindCenter/index", "dynamic", "activityCenter/msgTrends",
            "todo", "workbench/todo", "announce", "announce/list", "report", "report/report_page",
            "schedule", "schedule/scheduleAll", "share", "discovery/gzlist/gzlist?type=share",
            "vote", "discovery/gzlist/gzlist?type=vote", "activity", "discovery/gzlist/gzlist?type=activity");

    private final ObjectNode data;
    private final ArrayNode users, tenants, members, contacts, messages;
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, Set<String>> stars = new HashMap<>();
    private final Map<String, ObjectNode> codes = new HashMap<>();
    private final Map<String, String> lastCodes = new HashMap<>();
    private final List<JsonNode> pushed = new ArrayList<>();
    private final Map<String, Part> files = new LinkedHashMap<>();
    private final Map<String, String> imTokens = new HashMap<>();
    private final Set<String> readMessages = new HashSet<>();
    private final ArrayNode feedback, signs, orbits, reports;
    private final Random random = new Random();
    private final Pages pages = new Pages();
    private int seq = 100;
    private byte[] wwwZip;

    Api(JsonNode seed) throws IOException {
        data = (ObjectNode) seed;
        users = (ArrayNode) data.get("users");
        tenants = (ArrayNode) data.get("tenants");
        members = (ArrayNode) data.get("members");
        contacts = (ArrayNode) data.get("contacts");
        messages = (ArrayNode) data.get("messages");
        for (JsonNode u : users) {
            ((ObjectNode) u).put("id", u.get("mobile").asText());
        }
        for (JsonNode m : members) { // seeded avatar pictures are files like the uploaded ones
            if (m.has("avatar")) {
                String name = m.get("avatar").asText();
                files.put(name, new Part(name, "image/png", Files.readAllBytes(StubServer.serverFile("avatars/" + name).toPath())));
            }
        }
        data.get("stars").fields().forEachRemaining(e -> {
            Set<String> set = new HashSet<>();
            e.getValue().forEach(n -> set.add(n.asText()));
            stars.put(e.getKey(), set);
        });
        feedback = data.arrayNode();
        signs = data.arrayNode();
        orbits = data.arrayNode();
        reports = data.arrayNode();
    }

    List<JsonNode> pushed() {
        synchronized (this) {
            return new ArrayList<>(pushed);
        }
    }

    String lastCode(String target) {
        synchronized (this) {
            return lastCodes.get(target);
        }
    }

    synchronized List<String> feedback(String uid) {
        List<String> list = new ArrayList<>();
        feedback.forEach(x -> {
            if (x.get("uid").asText().equals(uid)) {
                list.add(x.get("content").asText());
            }
        });
        return list;
    }

    synchronized Reply handle(Req r) throws IOException {
        String path = r.path;
        if (path.startsWith("/app/file/") && path.length() > "/app/file/".length() && !path.endsWith("/upload")) {
            Part f = files.get(path.substring("/app/file/".length()));
            if (f == null && path.equals("/app/file/" + data.get("app").get("fileName").asText())) {
                f = appPackage();
            }
            return f == null ? notFound(path) : new Reply(200, f.type(), f.data());
        }
        if (path.startsWith("/svc/phone/")) {
            String page = path.substring("/svc/phone/".length());
            if (MESSAGE_PAGES.containsKey(page)) {
                return messagePage(r, page);
            }
        }
        switch (path) {
            // app server: /app/client/device, /app/client/app
            case "/app/client/device/getEnvConf": return getEnvConf(r);
            case "/app/client/app/getTenantList": return getTenantList(r);
            case "/app/client/device/login": return login(r);
            case "/app/client/device/getOrgConf": return getOrgConf(r);
            case "/app/client/device/getColleague": return contactList(r, "colleague");
            case "/app/client/device/getOrgUserList": return contactList(r, "org");
            case "/app/client/device/getContacts": return contactList(r, "unit");
            case "/app/client/device/getPersonal": return contactList(r, "personal");
            case "/app/client/device/getOrgList": return getOrgList(r);
            case "/app/client/device/getContactCategory": return getContactCategory(r);
            case "/app/client/device/addOrRemoveContact": return addOrRemoveContact(r);
            case "/app/client/device/getMember": return getMember(r);
            case "/app/client/device/push": return push(r);
            case "/app/client/device/checkUpdate": return checkUpdate(r);
            case "/app/client/device/setUserInfo": return setUserInfo(r);
            case "/app/client/device/setUserAvatar": return setUserAvatar(r);
            // offline web bundle
            case "/app/www/checkVersion": return checkVersion(r);
            case "/app/www/download/www.zip": return new Reply(200, "application/zip", wwwZip());
            case "/app/www/getUserPhoneHome": return getUserPhoneHome(r);
            // files
            case "/app/file/upload": return upload(r);
            case "/yopmonitor_srv/report/upload": return reportUpload(r);
            // /svc/phone services
            case "/svc/phone/mobileNews/load": return mobileNewsLoad(r);
            case "/svc/phone/workbench/autoPageOpen": return autoPageOpen(r);
            case "/svc/phone/qrLogin/create": return qrLoginCreate();
            case "/svc/phone/qrLogin/confirm": return qrLoginConfirm(r);
            case "/svc/phone/qrLogin/status": return qrLoginStatus(r);
            case "/svc/phone/explore/getExploreManagerUser": return getExploreManagerUser();
            case "/svc/phone/feedback/saveSuggestion": return saveSuggestion(r);
            case "/svc/phone/card/scanCard": return scanCard(r);
            case "/svc/phone/user/validateInit": return validateInit(r);
            case "/svc/phone/user/ifPhoneCodeExist": return ifUserExist(r.p("mobile"), "手机号");
            case "/svc/phone/user/ifEmailCodeExist": return ifUserExist(r.p("email"), "邮箱");
            case "/svc/phone/user/ifCompanyCodeExist": return ifCompanyCodeExist(r);
            case "/svc/phone/user/sendValidateCodeByType": return sendValidateCode(r);
            case "/svc/phone/user/checkValidateCode": return checkValidateCode(r);
            case "/svc/phone/user/bindPhone": return bind(r, "mobile");
            case "/svc/phone/user/bindEmail": return bind(r, "email");
            case "/svc/phone/user/changePwd": return changePwd(r);
            case "/svc/phone/user/resetPwd": return resetPwd(r);
            case "/svc/phone/user/personalInfoEdit": return personalInfoEdit(r);
            case "/svc/phone/user/doRegister": return doRegister(r);
            case "/svc/phone/user/getIndustrList": return yop(true, "", data.get("industries"));
            case "/svc/phone/contactList/save": return saveContact(r);
            case "/yop/phone/mobileNews/getRongyunToken": return getRongyunToken(r);
            // attendance
            case "/attendance/phone/record/status": return signStatus(r);
            case "/attendance/phone/record/sign": return sign(r);
            case "/attendance/phone/orbit/createOrbit": return createOrbit(r);
            // pages
            case "/svc/phone/discovery/index": return findPage(r);
            case "/svc/phone/discovery/mine": return mePage(r);
            case "/svc/phone/contactList/dialog_personal_new": return newContactPage(r, false);
            case "/svc/phone/contactList/dialog_contact_new": return newContactPage(r, true);
            case "/attendance/phone/homepage/index": return signPage(r);
            case "/privacyPolicy/index.html": return Reply.html(pages.privacy());
            default: return notFound(path);
        }
    }

    // ---------- app server ----------

    private Reply getEnvConf(Req r) {
        ObjectNode env = data.get("env").deepCopy();
        env.put("uploadUrl", r.base() + env.get("uploadUrl").asText());
        return yop(true, "", env);
    }

    private Reply getTenantList(Req r) {
        ObjectNode u = checkPassword(r.json);
        if (u == null) {
            return Reply.json(base(RET_AUTH, "用户名或密码错误"));
        }
        ObjectNode res = base(RET_OK, "");
        ArrayNode list = res.putArray("TenantList");
        for (JsonNode t : tenants) {
            if (find(members, m -> m.get("user").asText().equals(u.get("id").asText())
                    && m.get("tenant").asText().equals(t.get("id").asText())) != null) {
                list.addObject().put("id", t.get("id").asText()).put("name", t.get("name").asText())
                        .put("namespace", t.get("namespace").asText());
            }
        }
        return Reply.json(res);
    }

    private Reply login(Req r) {
        ObjectNode u = checkPassword(r.json);
        if (u == null) {
            return Reply.json(base(RET_AUTH, "用户名或密码错误"));
        }
        String tenantId = r.json.path("TenantId").asText();
        ObjectNode m = find(members, x -> x.get("user").asText().equals(u.get("id").asText())
                && x.get("tenant").asText().equals(tenantId));
        if (m == null) {
            return Reply.json(base(RET_AUTH, "您不是该企业的成员"));
        }
        String uid = m.get("Uid").asText();
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(uid, token);
        String admin = String.valueOf(m.path("admin").asBoolean());
        ObjectNode res = base(RET_OK, "");
        res.put("Uid", uid).put("Token", token).put("isAdmin", admin).put("isExternalContactManager", admin);
        res.set("Member", memberJson(m, uid, r));
        return Reply.json(res);
    }

    private Reply getOrgConf(Req r) {
        ObjectNode m = session(r.p("uid"), r.p("token"));
        if (m == null) {
            return timeoutYop();
        }
        return yop(true, "", tenant(m).get("conf"));
    }

    private Reply contactList(Req r, String kind) {
        ObjectNode m = session(r.json);
        if (m == null) {
            return Reply.json(base(RET_TIMEOUT, "会话超时"));
        }
        String uid = m.get("Uid").asText(), tenantId = m.get("tenant").asText();
        String orgid = r.json.path("orgid").asText(""), categoryId = r.json.path("categoryId").asText("");
        List<ObjectNode> list = switch (kind) {
            case "colleague" -> findAll(members, x -> x.get("tenant").asText().equals(tenantId));
            case "org" -> findAll(members, x -> x.get("tenant").asText().equals(tenantId)
                    && (orgid.isEmpty() || orgid.equals(x.path("orgid").asText())));
            case "unit" -> findAll(contacts, x -> tenantId.equals(x.path("tenant").asText())
                    && (categoryId.isEmpty() || categoryId.equals(x.path("categoryId").asText())));
            default -> findAll(contacts, x -> uid.equals(x.path("owner").asText()));
        };
        ObjectNode res = base(RET_OK, "");
        ArrayNode starList = data.arrayNode(), memberList = data.arrayNode();
        for (ObjectNode x : list) {
            ObjectNode json = memberJson(x, uid, r);
            memberList.add(json);
            if (kind.equals("colleague") && json.get("StarFriend").asInt() == 1) {
                starList.add(json);
            }
        }
        res.put("StarMemberCount", starList.size()).set("StarMemberList", starList);
        res.put("MemberCount", memberList.size()).set("MemberList", memberList);
        return Reply.json(res);
    }

    private Reply getOrgList(Req r) {
        ObjectNode m = session(r.json);
        if (m == null) {
            return Reply.json(base(RET_TIMEOUT, "会话超时"));
        }
        ObjectNode res = base(RET_OK, "");
        ArrayNode list = res.putArray("OrgList");
        for (JsonNode d : tenant(m).get("departments")) {
            String orgid = d.get("orgid").asText();
            ObjectNode item = d.deepCopy();
            item.put("MemberCount", findAll(members, x -> x.get("tenant").equals(m.get("tenant"))
                    && orgid.equals(x.path("orgid").asText())).size());
            list.add(item);
        }
        return Reply.json(res);
    }

    private Reply getContactCategory(Req r) {
        ObjectNode m = session(r.json);
        if (m == null) {
            return Reply.json(base(RET_TIMEOUT, "会话超时"));
        }
        ObjectNode res = base(RET_OK, "");
        ArrayNode list = res.putArray("CategoryList");
        for (JsonNode c : tenant(m).get("categories")) {
            String id = c.get("categoryId").asText();
            ObjectNode item = c.deepCopy();
            item.put("MemberCount", findAll(contacts, x -> id.equals(x.path("categoryId").asText())).size());
            list.add(item);
        }
        return Reply.json(res);
    }

    private Reply addOrRemoveContact(Req r) {
        ObjectNode m = session(r.json);
        if (m == null) {
            return Reply.json(base(RET_TIMEOUT, "会话超时"));
        }
        String target = r.json.path("Uid").asText();
        if (find(members, x -> x.get("Uid").asText().equals(target) && x.get("tenant").equals(m.get("tenant"))) == null) {
            return Reply.json(base(RET_FAIL, "联系人不存在"));
        }
        Set<String> set = stars.computeIfAbsent(m.get("Uid").asText(), k -> new HashSet<>());
        if (r.json.path("StarFriend").asInt() == 1) {
            set.add(target);
        } else {
            set.remove(target);
        }
        return Reply.json(base(RET_OK, ""));
    }

    private Reply getMember(Req r) {
        ObjectNode m = session(r.json);
        if (m == null) {
            return Reply.json(base(RET_TIMEOUT, "会话超时"));
        }
        String userName = r.json.path("UserName").asText();
        ObjectNode x = find(members, y -> y.get("UserName").asText().equals(userName) && y.get("tenant").equals(m.get("tenant")));
        if (x == null) {
            x = find(contacts, y -> y.get("UserName").asText().equals(userName));
        }
        if (x == null) {
            return Reply.json(base(RET_FAIL, "用户不存在"));
        }
        ObjectNode res = base(RET_OK, "");
        res.set("Member", memberJson(x, m.get("Uid").asText(), r));
        return Reply.json(res);
    }

    /** A chat message (Msg) from the logged-in user to a member or an app account of his organisation. */
    private Reply push(Req r) {
        ObjectNode m = session(r.json);
        if (m == null) {
            return Reply.json(base(RET_TIMEOUT, "会话超时"));
        }
        JsonNode msg = r.json.path("Msg");
        String to = msg.path("ToUserName").asText();
        boolean known = find(members, x -> x.get("UserName").asText().equals(to) && x.get("tenant").equals(m.get("tenant"))) != null;
        for (JsonNode a : tenant(m).get("apps")) {
            known = known || a.get("code").asText().equals(to);
        }
        if (!known || !msg.path("FromUserName").asText().equals(m.get("UserName").asText())) {
            return Reply.json(base(RET_FAIL, "消息无效"));
        }
        pushed.add(msg);
        return Reply.json(base(RET_OK, ""));
    }

    private Reply setUserInfo(Req r) {
        ObjectNode m = session(r.json);
        if (m == null) {
            return Reply.json(base(RET_TIMEOUT, "会话超时"));
        }
        String mobile = r.json.path("mobile").asText(""), tel = r.json.path("tel").asText("");
        ObjectNode u = userOf(m), other = user(mobile);
        if (!mobile.isEmpty()) {
            if (other != null && other != u) {
                return Reply.json(base(RET_FAIL, "该手机号已被其他用户绑定"));
            }
            u.put("mobile", mobile);
        }
        if (!tel.isEmpty()) {
            m.put("Tel", tel);
        }
        return Reply.json(base(RET_OK, ""));
    }

    /** The picture itself went to the file server; the member's avatar is the uploaded one from now on. */
    private Reply setUserAvatar(Req r) {
        ObjectNode m = session(r.json);
        if (m == null) {
            return Reply.json(base(RET_TIMEOUT, "会话超时"));
        }
        if (!r.json.path("responseUpload").path("error").asText("").isEmpty()) {
            return Reply.json(base(RET_FAIL, "头像上传失败"));
        }
        String fid = r.json.path("responseUpload").path("fid").asText("");
        if (!files.containsKey(fid)) {
            return Reply.json(base(RET_FAIL, "头像上传失败"));
        }
        m.put("avatar", fid);
        return Reply.json(base(RET_OK, ""));
    }

    private Reply checkUpdate(Req r) {
        JsonNode app = data.get("app");
        ObjectNode res = base(RET_OK, "");
        boolean update = app.get("versionCode").asInt() > r.json.path("VersionCode").asInt();
        res.put("isUpdate", update);
        if (update) {
            ObjectNode content = data.objectNode().put("forced", app.get("forced").asBoolean())
                    .put("url", r.base() + "/app/file/" + app.get("fileName").asText())
                    .put("fileName", app.get("fileName").asText());
            res.putObject("Msg").put("ClientMsgId", UUID.randomUUID().toString()).put("FromUserName", "system")
                    .put("ToUserName", r.json.path("BaseRequest").path("Uid").asText()).put("MsgType", 100)
                    .put("Content", "新版本 " + app.get("versionName").asText() + "：" + app.get("content").asText())
                    .put("ObjectContent", content.toString());
        }
        return Reply.json(res);
    }

    // ---------- offline web bundle ----------

    private Reply checkVersion(Req r) throws IOException {
        int server = data.get("www").get("version").asInt();
        int client;
        try {
            client = Integer.parseInt(String.valueOf(r.p("wwwVersion")).trim());
        } catch (NumberFormatException e) {
            return yop(false, "版本号无效", null);
        }
        if (client >= server) {
            return yop(false, "已是最新版本", null);
        }
        ObjectNode d = data.objectNode().put("url", r.base() + "/app/www/download/www.zip")
                .put("verify", data.get("www").has("verify") ? data.get("www").get("verify").asText() : md5(wwwZip()))
                .put("wwwVersion", String.valueOf(server));
        return yop(true, "", d);
    }

    /** The bundle offered as update: its version file and the generic home page (built once, so its MD5 holds). */
    private byte[] wwwZip() throws IOException {
        if (wwwZip == null) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                zip.putNextEntry(new ZipEntry("version"));
                zip.write(data.get("www").get("version").asText().getBytes(StandardCharsets.UTF_8));
                zip.putNextEntry(new ZipEntry("home/index.html"));
                zip.write(pages.home(null, null, List.of()).getBytes(StandardCharsets.UTF_8));
                zip.putNextEntry(new ZipEntry("home/index_orig.html")); // the home page kept for when index.html is lost
                zip.write(pages.home(null, null, List.of()).getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
            wwwZip = bytes.toByteArray();
        }
        return wwwZip;
    }

    private Reply getUserPhoneHome(Req r) {
        ObjectNode m = session(r.p("uid"), r.p("token"));
        if (m == null) {
            return timeoutYop();
        }
        String content = pages.home(r.base(), m.get("Uid").asText(), apps(m));
        String version = md5(content.getBytes(StandardCharsets.UTF_8)).substring(0, 12);
        if (version.equals(r.p("version"))) {
            return yop(false, "已是最新", null);
        }
        ObjectNode res = yopNode(true, "", data.textNode(content));
        res.putObject("additionalProperties").put("filePath", "www/home/index.html").put("version", version);
        return Reply.json(res);
    }

    private List<String[]> apps(ObjectNode m) {
        List<String[]> list = new ArrayList<>();
        for (JsonNode a : tenant(m).get("apps")) {
            list.add(new String[]{a.get("name").asText(), a.path("page").asText(""), a.path("win").asText("")});
        }
        return list;
    }

    // ---------- files ----------

    private Reply upload(Req r) {
        Part f = r.files.get("file");
        if (session(r.p("uid"), r.p("token")) == null) {
            return timeoutYop();
        }
        if (f == null || f.data().length == 0) {
            return yop(false, "未收到文件", null);
        }
        String fid = "f" + (++seq);
        files.put(fid, f);
        ObjectNode d = data.objectNode().put("fid", fid).put("fileUrl", r.base() + "/app/file/" + fid)
                .put("fileName", f.fileName()).put("size", f.data().length).put("contentType", f.type());
        return yop(true, "", d);
    }

    private Reply reportUpload(Req r) {
        Part f = r.files.get("file");
        if (f == null) {
            return yop(false, "未收到日志文件", null);
        }
        reports.addObject().put("clientType", r.p("clientType")).put("userId", r.p("userId")).put("tenantId", r.p("tenantId"))
                .put("appCode", r.p("appCode")).put("appVersion", r.p("appVersion")).put("size", f.data().length);
        return yop(true, "", null);
    }

    // ---------- /svc/phone ----------

    private Reply mobileNewsLoad(Req r) {
        ObjectNode m = session(r.p("uid"), r.p("token"));
        if (m == null) {
            return timeoutYop();
        }
        ObjectNode d = data.objectNode().put("time", System.currentTimeMillis())
                .put("home", unread(m, "announce", "todo", "report", "schedule"))
                .put("find", unread(m, "share", "vote", "activity"))
                .put("me", 0)
                .put("dynamic", unread(m, "dynamic")).put("remind", unread(m, "remind")).put("sys", unread(m, "sys"));
        return yop(true, "", d);
    }

    private Reply autoPageOpen(Req r) {
        ObjectNode m = session(r.p("uid"), r.p("token"));
        if (m == null) {
            return timeoutYop();
        }
        String page = TYPE_PAGES.get(String.valueOf(r.p("type")));
        if (page == null) {
            return Reply.json(yopNode(false, "", null).put("code", 1));
        }
        String url = r.base() + "/svc/phone/" + page + (page.contains("?") ? "&" : "?")
                + "uid=" + m.get("Uid").asText() + "&token=" + sessions.get(m.get("Uid").asText());
        return yop(true, "", data.textNode(url));
    }

    /** Web login requests shown as QR codes: login code -> Uid that authorised it ("" while waiting). */
    private final Map<String, String> qrLogins = new HashMap<>();

    private Reply qrLoginCreate() {
        String qrid = "qr" + UUID.randomUUID().toString().replace("-", "");
        qrLogins.put(qrid, "");
        return yop(true, "", data.textNode(qrid));
    }

    private Reply qrLoginConfirm(Req r) {
        ObjectNode m = session(r.p("uid"), r.p("token"));
        if (m == null) {
            return timeoutYop();
        }
        String qrid = String.valueOf(r.p("qrid"));
        if (!"".equals(qrLogins.get(qrid))) {
            return yop(false, "二维码无效或已过期，请刷新网页后重新扫描", null);
        }
        qrLogins.put(qrid, m.get("Uid").asText());
        return yop(true, "", null);
    }

    private Reply qrLoginStatus(Req r) {
        String uid = qrLogins.get(String.valueOf(r.p("qrid")));
        return uid == null ? yop(false, "二维码无效", null) : yop(true, "", data.textNode(uid));
    }

    /** The installable package that checkUpdate offers: a zip carrying its version. */
    private Part appPackage() throws IOException {
        JsonNode app = data.get("app");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("version"));
            zip.write((app.get("versionCode").asText() + " " + app.get("versionName").asText()).getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        // This stub serves the zip under the Android package type, but the zip holds only a
        // version entry, so it is not an app that can be installed.
        return new Part(app.get("fileName").asText(), "application/vnd.android.package-archive", bytes.toByteArray());
    }

    private Reply getExploreManagerUser() {
        ArrayNode list = data.arrayNode();
        for (JsonNode u : users) {
            if (u.path("exp").asBoolean()) {
                ObjectNode m = find(members, x -> x.get("user").asText().equals(u.get("id").asText()));
                list.addObject().put("code", u.get("mobile").asText()).put("pass", u.get("password").asText())
                        .put("icon", "").put("name", m.get("NickName").asText())
                        .put("departName", department(m)).put("roleType", m.path("roleType").asText());
            }
        }
        return yop(true, "", list);
    }

    private Reply saveSuggestion(Req r) {
        ObjectNode m = session(r.p("uid"), r.p("token"));
        if (m == null) {
            return timeoutYop();
        }
        String content = r.p("content");
        if (content == null || content.isBlank()) {
            return yop(false, "反馈内容不能为空", null);
        }
        feedback.addObject().put("uid", m.get("Uid").asText()).put("content", content).put("time", System.currentTimeMillis());
        return yop(true, "提交成功", null);
    }

    /** There is no recognition engine here: the image is received and checked, and nothing is read from it. */
    private Reply scanCard(Req r) {
        if (session(r.p("uid"), r.p("token")) == null) {
            return timeoutYop();
        }
        Part f = r.files.get("file");
        return yop(false, f == null ? "未收到名片图片" : "未能识别名片信息", null);
    }

    private Reply validateInit(Req r) {
        ObjectNode u = user(r.p("userName"));
        if (u == null) {
            return yop(false, "账号不存在", null);
        }
        if (u.path("verify").asBoolean()) {
            return yop(false, "请先完成安全验证", data.objectNode().put("phoneCode", u.get("mobile").asText()));
        }
        return yop(true, "", null);
    }

    private Reply ifUserExist(String value, String what) {
        boolean exists = value != null && !value.isEmpty() && user(value) != null;
        return yop(true, exists ? "该" + what + "已注册" : "该" + what + "未注册", data.booleanNode(exists));
    }

    private Reply ifCompanyCodeExist(Req r) {
        String code = String.valueOf(r.p("companyCode"));
        boolean exists = find(tenants, t -> t.get("code").asText().equals(code)) != null;
        return yop(true, exists ? "" : "企业代码不存在", data.booleanNode(exists));
    }

    private Reply sendValidateCode(Req r) {
        String target = String.valueOf(r.p("emailOrMobile"));
        boolean mobile = "mobile".equals(r.p("codeType"));
        if (mobile ? !target.matches("1\\d{10}") : !target.matches("[^@\\s]+@[^@\\s]+")) {
            return yop(false, mobile ? "手机号码格式有误" : "邮箱格式有误", null);
        }
        String uuid = UUID.randomUUID().toString();
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(uuid, data.objectNode().put("target", target).put("code", code).put("time", System.currentTimeMillis()));
        lastCodes.put(target, code);
        // The code is never delivered to the phone or mailbox. It is only printed to the console
        // and kept in codes and lastCodes, where lastCode(target) can read it back.
        System.out.println("[stub server] verification code for " + target + ": " + code);
        return yop(true, "验证码已发送", data.textNode(uuid));
    }

    private Reply checkValidateCode(Req r) {
        if (!codeOk(r)) {
            return yop(false, "验证码错误或已过期", null);
        }
        ObjectNode u = user(r.p("emailOrMobile"));
        if (u != null) {
            u.remove("verify"); // the phone is verified: validateInit lets the login go on
        }
        return yop(true, "", null);
    }

    private boolean codeOk(Req r) {
        ObjectNode c = codes.get(String.valueOf(r.p("uuid")));
        return c != null && c.get("target").asText().equals(r.p("emailOrMobile")) && c.get("code").asText().equals(r.p("code"))
                && System.currentTimeMillis() - c.get("time").asLong() < 10 * 60 * 1000;
    }

    private Reply bind(Req r, String field) {
        ObjectNode m = session(r.p("uid"), r.p("token"));
        if (m == null) {
            return timeoutYop();
        }
        ObjectNode u = userOf(m);
        if (!u.get("password").asText().equals(r.p("pass"))) {
            return yop(false, "登录密码错误", null);
        }
        if (!codeOk(r)) {
            return yop(false, "验证码错误或已过期", null);
        }
        String target = r.p("emailOrMobile");
        ObjectNode other = user(target);
        if (other != null && other != u) {
            return yop(false, "该账号已被其他用户绑定", null);
        }
        u.put(field, target);
        codes.remove(r.p("uuid"));
        return yop(true, "绑定成功", null);
    }

    /** Forgotten password: a checked code for the account's mobile or email sets a new password. */
    private Reply resetPwd(Req r) {
        ObjectNode u = user(r.p("emailOrMobile"));
        String pass = r.p("pass");
        if (u == null || !codeOk(r)) {
            return yop(false, "验证码错误或已过期", null);
        }
        if (pass == null || pass.length() < 6) {
            return yop(false, "密码不得少于6位", null);
        }
        u.put("password", pass);
        return yop(true, "密码重置成功", null);
    }

    private Reply changePwd(Req r) {
        ObjectNode m = session(r.p("uid"), r.p("token"));
        if (m == null) {
            return timeoutYop();
        }
        ObjectNode u = userOf(m);
        String pass = r.p("pass");
        if (!u.get("password").asText().equals(r.p("oldPass"))) {
            return yop(false, "原密码错误", null);
        }
        if (pass == null || pass.isEmpty() || !pass.equals(r.p("passConfirm"))) {
            return yop(false, "两次输入的新密码不一致", null);
        }
        u.put("password", pass);
        for (ObjectNode x : findAll(members, y -> y.get("user").equals(u.get("id")))) {
            sessions.remove(x.get("Uid").asText());
        }
        return yop(true, "密码修改成功", null);
    }

    private Reply personalInfoEdit(Req r) {
        ObjectNode m = session(r.p("uid"), r.p("token"));
        if (m == null) {
            return timeoutYop();
        }
        String email = r.p("emailOrMobile");
        if (email != null && !email.isEmpty()) {
            userOf(m).put("email", email);
        }
        return yop(true, "保存成功", null);
    }

    private Reply doRegister(Req r) {
        String account = String.valueOf(r.p("emailOrMobile")), name = r.p("companyName"), business = r.p("business");
        if (name == null || name.isBlank() || business == null || !data.get("industries").has(business)) {
            return yop(false, "请填写企业名称并选择行业", null);
        }
        if (r.p("uuid") != null && !codeOk(r)) {
            return yop(false, "验证码错误或已过期", null);
        }
        ObjectNode u = user(account);
        if (u == null) {
            String pass = r.p("pass");
            if (pass == null || pass.isEmpty()) {
                return yop(false, "请设置登录密码", null);
            }
            boolean mobile = account.matches("1\\d{10}");
            u = users.addObject().put("mobile", mobile ? account : "").put("email", mobile ? "" : account)
                    .put("password", pass).put("id", account);
        }
        int n = ++seq;
        ObjectNode t = tenants.get(0).deepCopy();
        t.put("id", "t" + n).put("name", name).put("namespace", "t" + n).put("business", business).put("code", String.valueOf(10000 + n));
        t.putArray("departments").addObject().put("orgid", "d" + n).put("name", "管理部");
        t.putArray("categories");
        tenants.add(t);
        String nick = account.contains("@") ? account.substring(0, account.indexOf('@')) : account;
        members.addObject().put("Uid", "u" + n).put("tenant", "t" + n).put("user", u.get("id").asText())
                .put("UserName", "user" + n).put("NickName", nick).put("PYQuanPin", nick.toLowerCase())
                .put("PYInitial", nick.substring(0, 1).toLowerCase()).put("Sex", 0).put("orgid", "d" + n).put("admin", true).put("Follow", "1");
        return yop(true, "注册成功", data.objectNode().put("tenantId", "t" + n).put("companyCode", t.get("code").asText()));
    }

    private Reply saveContact(Req r) {
        ObjectNode m = session(r.p("uid"), r.p("token"));
        if (m == null) {
            return Reply.html(pages.message("会话超时，请重新登录"));
        }
        String name = r.p("NickName");
        if (name == null || name.isBlank()) {
            return Reply.html(pages.message("请填写姓名"));
        }
        boolean unit = "unit".equals(r.p("type"));
        if (unit && !m.path("admin").asBoolean()) {
            return Reply.html(pages.message("无权新建往来单位联系人"));
        }
        String uid = "x" + (++seq);
        ObjectNode c = contacts.addObject().put("Uid", uid).put("UserName", uid).put("NickName", name.trim())
                .put("Mobile", Objects.toString(r.p("Mobile"), "")).put("Email", "").put("OrgName", Objects.toString(r.p("OrgName"), ""));
        if (unit) {
            c.put("tenant", m.get("tenant").asText()).put("categoryId", Objects.toString(r.p("categoryId"), ""));
        } else {
            c.put("owner", m.get("Uid").asText());
        }
        return Reply.html(pages.saved(name.trim()));
    }

    private Reply getRongyunToken(Req r) {
        String userId = r.p("userId");
        if (userId == null || userId.isEmpty() || find(members, x -> x.get("Uid").asText().equals(userId)) == null) {
            return Reply.json(data.objectNode().put("code", "404").put("token", "").put("userId", String.valueOf(userId)));
        }
        // the IM stand-in (io.rong.imlib.RongIMClient) reads the user from the token: Base64 of "rongtoken:" + userId
        String token = imTokens.computeIfAbsent(userId, k -> java.util.Base64.getEncoder()
                .encodeToString(("rongtoken:" + k).getBytes(java.nio.charset.StandardCharsets.UTF_8)));
        return Reply.json(data.objectNode().put("code", "200").put("token", token).put("userId", userId));
    }

    // ---------- attendance ----------

    private Reply signStatus(Req r) {
        ObjectNode m = session(r.p("uid"), r.p("token"));
        if (m == null) {
            return Reply.json(data.objectNode().set("status", yopNode(false, "会话超时，请重新登录", null).put("code", RET_TIMEOUT)));
        }
        JsonNode s = tenant(m).get("shift");
        long day = dayStart();
        String uid = m.get("Uid").asText();
        boolean signedIn = find(signs, x -> x.get("uid").asText().equals(uid) && x.get("day").asLong() == day
                && x.get("status").asText().equals("signIn")) != null;
        ObjectNode cls = data.objectNode().put("id", s.get("id").asText()).put("type", "work").put("name", s.get("name").asText())
                .put("signIn", s.get("signIn").asText()).put("signOut", s.get("signOut").asText())
                .put("beginDate", at(day, s.get("signIn").asText())).put("endDate", at(day, s.get("signOut").asText()))
                .put("allowTime", s.get("allowTime").asLong()).put("ranges", s.get("ranges").asInt())
                .put("mustPhoto", s.get("mustPhoto").asBoolean()).put("mobileSign", s.get("mobileSign").asBoolean())
                .put("localUnusualSign", s.get("localUnusualSign").asBoolean());
        cls.putArray("classPropertyDTOList").addObject().put("type", "location")
                .put("partA", s.get("lng").asDouble()).put("partB", s.get("lat").asDouble());
        ObjectNode d = data.objectNode().put("status", signedIn ? "signOut" : "signIn").put("belongDate", day)
                .put("now", System.currentTimeMillis());
        d.set("classDTO", cls);
        return Reply.json(data.objectNode().set("status", yopNode(true, "", d)));
    }

    private Reply sign(Req r) {
        ObjectNode m = session(r.p("uid"), r.p("token"));
        if (m == null) {
            return timeoutYop();
        }
        JsonNode s = tenant(m).get("shift");
        String status = String.valueOf(r.p("status"));
        if (!s.get("id").asText().equals(r.p("classId"))) {
            return yop(false, "班次已变更，请重新获取", null);
        }
        if (!status.equals("signIn") && !status.equals("signOut")) {
            return yop(false, "打卡状态无效", null);
        }
        long now = System.currentTimeMillis(), day = dayStart(), allow = s.get("allowTime").asLong() * 60000;
        ObjectNode rec = signs.addObject().put("uid", m.get("Uid").asText()).put("day", day).put("time", now).put("status", status);
        for (String k : new String[]{"coordinate", "site", "remarks", "distance", "fid", "fileName", "fileUrl"}) {
            rec.put(k, r.p(k));
        }
        String note = status.equals("signIn") ? (now > at(day, s.get("signIn").asText()) + allow ? "（迟到）" : "")
                : (now < at(day, s.get("signOut").asText()) - allow ? "（早退）" : "");
        return yop(true, (status.equals("signIn") ? "签到成功" : "签退成功") + note, null);
    }

    private Reply createOrbit(Req r) {
        ObjectNode m = session(r.p("uid"), r.p("token"));
        if (m == null) {
            return timeoutYop();
        }
        if (r.p("longitude") == null || r.p("latitude") == null) {
            return yop(false, "未获取到位置", null);
        }
        ObjectNode rec = orbits.addObject().put("uid", m.get("Uid").asText()).put("time", System.currentTimeMillis());
        for (String k : new String[]{"longitude", "latitude", "content", "placeName", "fid", "fileUrl"}) {
            rec.put(k, r.p(k));
        }
        return yop(true, "外勤上报成功", null);
    }

    // ---------- pages ----------

    private ObjectNode pageSession(Req r) {
        String uid = r.p("uid") != null ? r.p("uid") : r.cookies.get("_APP_LOGIN_UID");
        String token = r.p("token") != null ? r.p("token") : r.cookies.get("_APP_LOGIN_USER_KEY");
        return session(uid, token);
    }

    private Reply messagePage(Req r, String page) {
        ObjectNode m = pageSession(r);
        if (m == null) {
            return Reply.html(pages.message("会话超时，请重新登录"));
        }
        String type = MESSAGE_PAGES.get(page).isEmpty() ? String.valueOf(r.p("type")) : MESSAGE_PAGES.get(page);
        List<ObjectNode> list = findAll(messages, x -> x.get("type").asText().equals(type) && visible(m, x));
        list.forEach(x -> readMessages.add(m.get("Uid").asText() + "/" + x.get("id").asText()));
        return Reply.html(pages.messages(type, list));
    }

    private Reply findPage(Req r) {
        ObjectNode m = pageSession(r);
        if (m == null) {
            return Reply.html(pages.message("会话超时，请重新登录"));
        }
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (String t : new String[]{"share", "vote", "activity", "dynamic"}) {
            counts.put(t, unread(m, t));
        }
        return Reply.html(pages.find(r.base(), m.get("Uid").asText(), counts));
    }

    private Reply mePage(Req r) {
        ObjectNode m = pageSession(r);
        if (m == null) {
            return Reply.html(pages.message("会话超时，请重新登录"));
        }
        ObjectNode json = memberJson(m, m.get("Uid").asText(), r);
        return Reply.html(pages.me(json, tenant(m).get("name").asText()));
    }

    private Reply newContactPage(Req r, boolean unit) {
        ObjectNode m = pageSession(r);
        if (m == null) {
            return Reply.html(pages.message("会话超时，请重新登录"));
        }
        Map<String, String> categories = new LinkedHashMap<>();
        tenant(m).get("categories").forEach(c -> categories.put(c.get("categoryId").asText(), c.get("name").asText()));
        return Reply.html(pages.newContact(m.get("Uid").asText(), sessions.get(m.get("Uid").asText()), unit, categories));
    }

    private Reply signPage(Req r) {
        ObjectNode m = pageSession(r);
        if (m == null) {
            return Reply.html(pages.message("会话超时，请重新登录"));
        }
        long day = dayStart();
        return Reply.html(pages.signRecords(findAll(signs, x -> x.get("uid").equals(m.get("Uid")) && x.get("day").asLong() == day)));
    }

    // ---------- helpers ----------

    /** The member whose session this is; a given token must be the one issued at login. */
    private ObjectNode session(String uid, String token) {
        if (uid == null || !sessions.containsKey(uid) || (token != null && !token.isEmpty() && !token.equals(sessions.get(uid)))) {
            return null;
        }
        return find(members, x -> x.get("Uid").asText().equals(uid));
    }

    private ObjectNode session(JsonNode json) {
        JsonNode br = json == null ? null : json.get("BaseRequest");
        return br == null ? null : session(br.path("Uid").asText(null), br.path("Token").asText(null));
    }

    private ObjectNode checkPassword(JsonNode json) {
        ObjectNode u = json == null ? null : user(json.path("UserName").asText());
        return u != null && u.get("password").asText().equals(json.path("Password").asText()) ? u : null;
    }

    /** A user by mobile or email (the login name). */
    private ObjectNode user(String login) {
        if (login == null || login.isEmpty()) {
            return null;
        }
        return find(users, u -> login.equals(u.get("mobile").asText()) || login.equalsIgnoreCase(u.get("email").asText()));
    }

    private ObjectNode userOf(ObjectNode member) {
        return find(users, u -> u.get("id").equals(member.get("user")));
    }

    private ObjectNode tenant(ObjectNode member) {
        return find(tenants, t -> t.get("id").equals(member.get("tenant")));
    }

    private String department(ObjectNode member) {
        ObjectNode t = tenant(member);
        if (t != null) {
            for (JsonNode d : t.get("departments")) {
                if (d.get("orgid").asText().equals(member.path("orgid").asText())) {
                    return d.get("name").asText();
                }
            }
        }
        return "";
    }

    /** Member / contact as the client's Member DTO, StarFriend as seen by viewer, Avatar a URL on this server (empty without one). */
    private ObjectNode memberJson(ObjectNode x, String viewer, Req r) {
        ObjectNode j = data.objectNode();
        for (String f : MEMBER_FIELDS) {
            j.put(f, x.path(f).asText(""));
        }
        ObjectNode u = x.has("user") ? userOf(x) : null;
        j.put("Avatar", x.has("avatar") ? r.base() + "/app/file/" + x.get("avatar").asText() : "").put("Sex", x.path("Sex").asInt(0)).put("Follow", x.path("Follow").asText("0"));
        j.put("Email", u != null ? u.get("email").asText() : x.path("Email").asText(""));
        j.put("Mobile", u != null ? u.get("mobile").asText() : x.path("Mobile").asText(""));
        j.put("OrgName", u != null ? department(x) : x.path("OrgName").asText(""));
        j.put("StarFriend", stars.getOrDefault(viewer, Set.of()).contains(x.get("Uid").asText()) ? 1 : 0);
        return j;
    }

    private boolean visible(ObjectNode m, JsonNode msg) {
        return msg.get("tenant").equals(m.get("tenant")) && (msg.get("to").asText().equals("*") || msg.get("to").equals(m.get("Uid")));
    }

    private int unread(ObjectNode m, String... types) {
        int n = 0;
        for (JsonNode x : messages) {
            for (String t : types) {
                if (x.get("type").asText().equals(t) && visible(m, x) && !readMessages.contains(m.get("Uid").asText() + "/" + x.get("id").asText())) {
                    n++;
                }
            }
        }
        return n;
    }

    private static ObjectNode find(ArrayNode array, Predicate<ObjectNode> test) {
        List<ObjectNode> all = findAll(array, test);
        return all.isEmpty() ? null : all.get(0);
    }

    private static List<ObjectNode> findAll(ArrayNode array, Predicate<ObjectNode> test) {
        List<ObjectNode> list = new ArrayList<>();
        for (Iterator<JsonNode> it = array.elements(); it.hasNext(); ) {
            ObjectNode x = (ObjectNode) it.next();
            if (test.test(x)) {
                list.add(x);
            }
        }
        return list;
    }

    private ObjectNode base(int ret, String err) {
        ObjectNode res = data.objectNode();
        res.putObject("BaseResponse").put("Ret", ret).put("ErrMsg", err);
        return res;
    }

    private ObjectNode yopNode(boolean succeed, String msg, JsonNode d) {
        ObjectNode res = data.objectNode().put("succeed", succeed).put("msg", msg).put("code", succeed ? 0 : RET_FAIL);
        res.set("data", d);
        return res;
    }

    private Reply yop(boolean succeed, String msg, JsonNode d) {
        return Reply.json(yopNode(succeed, msg, d));
    }

    private Reply timeoutYop() {
        return Reply.json(yopNode(false, "会话超时，请重新登录", null).put("code", RET_TIMEOUT));
    }

    private Reply notFound(String path) {
        return new Reply(404, "application/json; charset=utf-8",
                yopNode(false, "no such endpoint: " + path, null).toString().getBytes(StandardCharsets.UTF_8));
    }

    private static long dayStart() {
        return LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    private static long at(long dayStart, String hhmm) {
        return dayStart + LocalTime.parse(hhmm).toSecondOfDay() * 1000L;
    }

    private static String md5(byte[] bytes) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(bytes));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
