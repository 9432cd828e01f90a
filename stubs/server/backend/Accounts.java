/*
 * Stand-in for the app's backend server (not part of the app): log-in by SMS code, by a
 * WeChat / Alipay code bound to a phone or by a carrier token issued for a phone, tokens, the
 * user record, rights owners (people and addresses), the real-name check, messages, points and
 * team members.
 * No SMS goes out: a code is printed and kept where a test's own call can read it. A real-name
 * check passes only when a test's own call marks its certify id passed.
 */
package backend;

import backend.BackendServer.Call;
import backend.BackendServer.Refused;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import static backend.Json.num;
import static backend.Json.obj;
import static backend.Json.sentOr;
import static backend.Json.str;

final class Accounts {

    /**
     * Five minutes in milliseconds, 300000.
     */
    private static final long SMS_CODE_LIFETIME_MS = 5 * 60 * 1000;

    private final State s;
    private final Catalog catalog;
    /**
     * One generator serves SMS codes, tokens and certify ids.
     */
    private final SecureRandom random = new SecureRandom();

    Accounts(State s, Catalog catalog) {
        this.s = s;
        this.catalog = catalog;
    }

    /**
     * Each byte becomes two lowercase hex digits, a negative byte included (-1 gives "ff"), so 16
     * bytes give a 32-character string.
     */
    String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    // ---- log-in

    Object sendSmsCode(Call call) {
        String phone = str(call.body, "phone");
        // Eleven digits beginning with 1 and then 3 to 9.
        if (!phone.matches("1[3-9]\\d{9}")) throw new Refused("手机号码不合法");
        // Padded to six digits, so 4217 becomes "004217".
        String code = String.format("%06d", random.nextInt(1_000_000));
        // A new code replaces any earlier one for the phone and restarts its five minutes.
        s.smsCodes.put(phone, code);
        s.smsTimes.put(phone, System.currentTimeMillis());
        System.out.println("[backend] SMS code for " + phone + ": " + code);
        return "验证码已发送";
    }

    private void useSmsCode(String phone, String code) {
        String expected = s.smsCodes.get(phone);
        Long sentAt = s.smsTimes.get(phone);
        // A code never sent or already used is missing from smsCodes; the null check comes first,
        // so sentAt is only unboxed when a code exists.
        if (expected == null || System.currentTimeMillis() - sentAt > SMS_CODE_LIFETIME_MS) {
            throw new Refused("验证码已失效，请重新获取");
        }
        // A wrong code leaves the stored one in place, so a retry within the lifetime can still
        // succeed.
        if (!expected.equals(code)) throw new Refused("验证码错误");
        // Removing the code makes it single-use; its send time stays, but without the code the
        // next check refuses.
        s.smsCodes.remove(phone);
    }

    Object login(Call call) {
        String type = str(call.body, "loginType");
        switch (type) {
            case "1": {
                String phone = str(call.body, "phone");
                useSmsCode(phone, str(call.body, "code"));
                return signIn(userByPhone(phone), 1);
            }
            case "4": {
                // The carrier tells which phone its token was issued for, as its number check does.
                String phone = s.carrierTokens.get(str(call.body, "code"));
                if (phone == null) throw new Refused("本机号码认证失败，请使用其他方式登录");
                return signIn(userByPhone(phone), 4);
            }
            case "2":
            case "3": {
                String code = str(call.body, "code");
                if (code.isEmpty()) throw new Refused("授权码为空");
                // Prefixing the type keeps the same code from WeChat and from Alipay apart.
                String key = type + ":" + code;
                Integer userId = s.outsideCodes.get(key);
                if (userId == null) {
                    // Not bound to a phone yet: remembered, so bind can link it.
                    s.outsideCodes.put(key, null);
                    return obj("needBind", "1");
                }
                // The type string is "2" or "3" here, so parseInt records it as the last log-in
                // type.
                return signIn(s.users.get(userId), Integer.parseInt(type));
            }
            default:
                throw new Refused("不支持的登录方式");
        }
    }

    /**
     * Binding needs the key that an earlier type 2 or 3 log-in left in outsideCodes, even with a
     * null value; the body carries the outside code as "code" and the SMS code as "code2".
     */
    Object bind(Call call) {
        String type = str(call.body, "loginType");
        String key = type + ":" + str(call.body, "code");
        if (!s.outsideCodes.containsKey(key)) throw new Refused("授权已失效，请重新授权登录");
        String phone = str(call.body, "phone");
        useSmsCode(phone, str(call.body, "code2"));
        State.User user = userByPhone(phone);
        // Once bound, a later log-in with the same code signs in directly.
        s.outsideCodes.put(key, user.id);
        return signIn(user, num(call.body, "loginType", 0));
    }

    private JsonObject signIn(State.User user, int loginType) {
        String now = Json.now();
        // lastLoginDate becomes the previous sign-in time, or now on the very first sign-in.
        user.lastLoginDate = user.signedInAt == null ? now : user.signedInAt;
        user.signedInAt = now;
        user.lastLoginType = loginType;
        // Each sign-in adds a token; earlier tokens stay valid until logout removes them.
        String token = randomHex(16);
        s.tokens.put(token, user.id);
        return obj("mobileToken", token, "needBind", "0", "userInfo", userInfo(user));
    }

    /** The user of that phone; the first log-in registers it. */
    State.User userByPhone(String phone) {
        State.User user = s.usersByPhone.get(phone);
        if (user == null) {
            user = new State.User();
            user.id = s.nextUserId();
            user.phone = phone;
            // The nickname uses the last four digits, so "13800001234" gives "用户1234".
            user.nickname = "用户" + phone.substring(phone.length() - 4);
            user.regDate = Json.now();
            s.usersByPhone.put(phone, user);
            s.users.put(user.id, user);
            // Type 2 is the kind counted as sysNum in getUnreadCounts.
            s.message(user.id, 2, "欢迎加入", "您已注册成功，可在商城选购检测服务与会籍。");
        }
        return user;
    }

    Object logout(Call call) {
        s.tokens.remove(call.token);
        return "退出成功";
    }

    // ---- the user

    int integral(State.User user) {
        // Sums every point record of the user; zero when there are none.
        return s.points.stream().filter(p -> p.userId == user.id).mapToInt(p -> p.integral).sum();
    }

    JsonObject userInfo(State.User u) {
        JsonObject identity = null;
        JsonObject purchased = null;
        // Identity and purchase details are filled only for a member; when Catalog gives null for
        // either, that field goes out as null.
        if (u.memberProductId != null) {
            identity = catalog.identity(u.teamType);
            if (identity != null) {
                identity.addProperty("startTime", u.memberStartTime);
                identity.addProperty("endTime", u.memberEndTime);
            }
            purchased = catalog.product(u.memberProductId);
            if (purchased != null && identity != null) {
                purchased.addProperty("groupName", str(identity, "identityName"));
            }
        }
        return obj("userId", u.id, "customerId", u.id, "phone", u.phone, "nickname", u.nickname,
                "headUrl", u.headUrl, "sex", 0, "birthday", "", "status", 1, "regDate", u.regDate,
                "lastLoginDate", u.lastLoginDate, "lastLoginType", u.lastLoginType,
                "balance", "0.00", "integral", String.valueOf(integral(u)),
                "teamType", u.teamType, "identityVo", identity, "userPurchased", purchased,
                "memberEndTime", u.memberEndTime, "isReal", u.isReal, "realName", u.realName,
                "accelerated", 0, "speed", 0.0);
    }

    Object getUserInfo(Call call) {
        return userInfo(call.user);
    }

    Object updateUserInfo(Call call) {
        String nickname = str(call.body, "nickname");
        String headUrl = str(call.body, "headUrl");
        // An empty field leaves the stored value as it was.
        if (!nickname.isEmpty()) call.user.nickname = nickname;
        if (!headUrl.isEmpty()) call.user.headUrl = headUrl;
        return "修改成功";
    }

    /** A paid membership order makes its buyer a member for a year. */
    void joinMembership(State.Order order) {
        State.User user = s.users.get(order.userId);
        // The membership follows the item whose owner has the buyer's phone, else the order's
        // first item.
        State.Item own = order.items.stream().filter(i -> i.ownerPhone.equals(user.phone))
                .findFirst().orElse(order.items.get(0));
        user.teamType = order.teamType;
        user.memberProductId = own.productId;
        user.memberOrderId = order.id;
        LocalDateTime now = LocalDateTime.now();
        user.memberStartTime = now.format(Json.TIME);
        // plusYears keeps month and day, moving 29 February to 28 February.
        user.memberEndTime = now.plusYears(1).format(Json.TIME);
    }

    Object getTeamMembers(Call call) {
        State.User u = call.user;
        List<JsonObject> members = new ArrayList<>();
        // Only JY and JT teams list members, taken from the items of the membership order; any
        // other user gets an empty list.
        if ((u.teamType.equals("JY") || u.teamType.equals("JT")) && u.memberOrderId != null) {
            for (State.Item item : s.orders.get(u.memberOrderId).items) {
                members.add(obj("customId", item.rightsOwnerId, "name", item.ownerName,
                        "phone", item.ownerPhone, "productName", catalog.productName(item.productId)));
            }
        }
        return members;
    }

    // ---- rights owners

    State.RightsOwner ownedRightsOwner(State.User user, int id) {
        State.RightsOwner owner = s.rightsOwners.get(id);
        // A missing owner and another user's owner get the same refusal.
        if (owner == null || owner.userId != user.id) throw new Refused("权益享有人不存在");
        return owner;
    }

    JsonObject rightsOwnerJson(State.RightsOwner o) {
        return obj("id", o.id, "userId", o.userId, "type", o.type, "name", o.name, "phone", o.phone,
                "identificationType", o.identificationType, "identificationNo", o.identificationNo,
                "province", o.province, "city", o.city, "area", o.area, "addr", o.addr,
                "lng", o.lng, "lat", o.lat, "adCode", o.adCode, "relation", "", "deleteFlag", 0,
                "createTime", o.createTime, "productNum", 0, "productId", "", "isChecked", false);
    }

    Object getRightsOwners(Call call) {
        // Without a type the list holds type 1 owners.
        int type = num(call.body, "type", 1);
        List<JsonObject> all = s.rightsOwners.values().stream()
                .filter(o -> o.userId == call.user.id && o.type == type)
                .map(this::rightsOwnerJson).collect(Collectors.toList());
        return Json.page(all, num(call.body, "pageno", 1), num(call.body, "pagesize", 10));
    }

    private void fill(State.RightsOwner o, JsonObject b) {
        // Each field goes through sentOr with the current value as its fallback, so an update can
        // change a subset of fields.
        o.name = sentOr(b, "name", o.name);
        o.phone = sentOr(b, "phone", o.phone);
        o.identificationType = sentOr(b, "identificationType", o.identificationType);
        o.identificationNo = sentOr(b, "identificationNo", o.identificationNo);
        o.province = sentOr(b, "province", o.province);
        o.city = sentOr(b, "city", o.city);
        o.area = sentOr(b, "area", o.area);
        o.addr = sentOr(b, "addr", o.addr);
        o.lng = sentOr(b, "lng", o.lng);
        o.lat = sentOr(b, "lat", o.lat);
        o.adCode = sentOr(b, "adCode", o.adCode);
    }

    Object insertRightsOwner(Call call) {
        int type = num(call.body, "type", 0);
        // Only types 1 and 2 are accepted.
        if (type != 1 && type != 2) throw new Refused("权益享有人类型不正确");
        if (str(call.body, "name").isEmpty()) throw new Refused("请填写姓名");
        State.RightsOwner o = new State.RightsOwner();
        // Drawn from the same nextId as point records.
        o.id = s.nextId();
        o.userId = call.user.id;
        o.type = type;
        o.createTime = Json.now();
        fill(o, call.body);
        s.rightsOwners.put(o.id, o);
        return String.valueOf(o.id);
    }

    Object updateRightsOwner(Call call) {
        // Ownership is checked before any field changes.
        fill(ownedRightsOwner(call.user, num(call.body, "id", -1)), call.body);
        return "修改成功";
    }

    Object deleteRightsOwner(Call call) {
        s.rightsOwners.remove(ownedRightsOwner(call.user, num(call.body, "id", -1)).id);
        return "删除成功";
    }

    // ---- real-name check

    /** An 18-character resident ID number with a correct check character. */
    static boolean validIdNumber(String no) {
        // Seventeen digits, then a digit or X in either case.
        if (!no.matches("\\d{17}[\\dXx]")) return false;
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (no.charAt(i) - '0') * weights[i];
        // The weighted sum mod 11 picks the expected check character: a sum of 167 gives 167 % 11
        // = 2, so the last character must be X; toUpperCase lets a lowercase x pass.
        return "10X98765432".charAt(sum % 11) == Character.toUpperCase(no.charAt(17));
    }

    Object getCertifyUrl(Call call) {
        String name = str(call.body, "certName");
        String no = str(call.body, "certNo");
        if (name.isEmpty()) throw new Refused("请输入真实姓名");
        if (!validIdNumber(no)) throw new Refused("身份证号码不正确");
        State.Certify c = new State.Certify();
        // The certify id is 32 hex characters and also names the relative page path returned.
        c.id = randomHex(16);
        c.userId = call.user.id;
        c.name = name;
        c.certNo = no;
        s.certifies.put(c.id, c);
        return obj("certifyId", c.id, "urlBycertifyId", "files/certify/" + c.id + ".html");
    }

    Object resultIfPass(Call call) {
        State.Certify c = s.certifies.get(str(call.body, "certifyId"));
        // An unknown id and another user's record get the same refusal.
        if (c == null || c.userId != call.user.id) throw new Refused("认证记录不存在");
        // Nothing in this class sets passed, so the check fails until it is marked elsewhere.
        if (!c.passed) throw new Refused("认证未通过");
        // isReal is kept as the string "1".
        call.user.isReal = "1";
        call.user.realName = c.name;
        return userInfo(call.user);
    }

    // ---- messages

    private JsonObject messageJson(State.Message m) {
        return obj("id", m.id, "userId", m.userId, "msgType", m.type, "msgTitle", m.title,
                "msgContent", m.content, "msgPicUrl", "", "readStatus", m.read ? 1 : 0,
                "createBy", "系统", "createTime", m.time, "sendTime", m.time);
    }

    private List<State.Message> messagesOf(State.User user) {
        List<State.Message> list = s.messages.values().stream().filter(m -> m.userId == user.id)
                .collect(Collectors.toList());
        // Highest id first.
        list.sort(Comparator.comparingInt((State.Message m) -> m.id).reversed());
        return list;
    }

    Object getMessages(Call call) {
        // With no type sent the filter uses 0.
        int type = num(call.body, "type", 0);
        List<JsonObject> all = messagesOf(call.user).stream().filter(m -> m.type == type)
                .map(this::messageJson).collect(Collectors.toList());
        // count is the total before paging.
        return obj("count", all.size(),
                "data", Json.page(all, num(call.body, "pageno", 1), num(call.body, "pagesize", 10)));
    }

    Object getMessageInfo(Call call) {
        State.Message m = s.messages.get(num(call.body, "id", -1));
        if (m == null || m.userId != call.user.id) throw new Refused("消息不存在");
        // Opening a message marks it read, which lowers the unread counts.
        m.read = true;
        return messageJson(m);
    }

    Object getUnreadCounts(Call call) {
        List<State.Message> unread = messagesOf(call.user).stream().filter(m -> !m.read)
                .collect(Collectors.toList());
        // Only types 1 and 2 are counted; messages of any other type appear in neither number.
        return obj("serviceNum", unread.stream().filter(m -> m.type == 1).count(),
                "sysNum", unread.stream().filter(m -> m.type == 2).count());
    }

    // ---- points

    void addPoints(State.Order order) {
        for (State.Item item : order.items) {
            // Items without points are skipped; the rest give per-unit points times quantity, so
            // 50 points bought three times records 150.
            if (item.integral == 0) continue;
            State.Points p = new State.Points();
            p.id = s.nextId();
            p.userId = order.userId;
            p.integral = item.integral * item.quantity;
            p.reason = "购买" + catalog.productName(item.productId);
            p.orderId = order.id;
            p.productId = item.productId;
            p.time = Json.now();
            s.points.add(p);
        }
    }

    Object getIntegrals(Call call) {
        List<JsonObject> all = new ArrayList<>();
        // Walking the list backwards puts the most recently added records first.
        for (int i = s.points.size() - 1; i >= 0; i--) {
            State.Points p = s.points.get(i);
            if (p.userId != call.user.id) continue;
            all.add(obj("id", p.id, "userId", p.userId, "customerId", p.userId, "integral", p.integral,
                    "reason", p.reason, "orderId", p.orderId, "productId", p.productId, "createTime", p.time));
        }
        return obj("count", all.size(),
                "data", Json.page(all, num(call.body, "pageno", 1), num(call.body, "pagesize", 10)));
    }

    /** The points of each of the last six months, oldest first; date is the month's number. */
    Object getLastSixMonths(Call call) {
        List<JsonObject> months = new ArrayList<>();
        YearMonth now = YearMonth.now();
        // Counts back from five months ago to this month: in March the months run October to
        // March, with date values 10, 11, 12, 1, 2, 3.
        for (int back = 5; back >= 0; back--) {
            YearMonth month = now.minusMonths(back);
            String prefix = month.toString(); // yyyy-MM
            // YearMonth.toString gives yyyy-MM, matched against the start of each record's time
            // text.
            int sum = s.points.stream().filter(p -> p.userId == call.user.id && p.time.startsWith(prefix))
                    .mapToInt(p -> p.integral).sum();
            months.add(obj("date", month.getMonthValue(), "integral", sum));
        }
        return months;
    }
}
