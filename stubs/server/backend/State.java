/*
 * Stand-in for the app's backend server (not part of the app): everything it keeps, in memory.
 * Catalogue data the app only reads lives in catalog.json (see Catalog); this is what the app
 * writes and what follows from it.
 */
package backend;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class State {

    static final class User {
        int id;
        String phone;
        String nickname;
        String headUrl = "";
        String regDate;
        /** The time of the log-in before the current one, as the app shows it. */
        String lastLoginDate;
        String signedInAt;
        int lastLoginType;
        /** "PT" until a membership is paid, then GR, SVIP, JY or JT. */
        String teamType = "PT";
        Integer memberProductId;
        Integer memberOrderId;
        String memberStartTime = "";
        String memberEndTime = "";
        String isReal = "0";
        String realName = "";
    }

    /** type 1: a person covered by a purchase; type 2: an address. */
    static final class RightsOwner {
        int id;
        int userId;
        int type;
        String name = "", phone = "", identificationType = "", identificationNo = "";
        String province = "", city = "", area = "", addr = "", lng = "", lat = "", adCode = "";
        String createTime;
    }

    /** One product bought for one rights owner. */
    static final class Item {
        int id;
        int productId;
        int rightsOwnerId;
        String ownerName = "";
        String ownerPhone = "";
        int quantity;
        BigDecimal listPrice;
        BigDecimal salePrice;
        /** salePrice after the buyer's membership discount. */
        BigDecimal realPrice;
        BigDecimal handsel;
        int integral;
    }

    static final class Order {
        int id;
        String orderNo;
        int userId;
        String catalogCode;
        String teamType;
        String title;
        /** 1 unpaid, 2 deposit paid and balance due, 3 paid, -1 cancelled. */
        int status = 1;
        /** "1" a purchase, "3" a door-sampling fee of a task, "5" an upgrade. */
        String referType = "1";
        Integer taskId;
        Integer upgradeOfServiceId;
        List<Item> items = new ArrayList<>();
        BigDecimal discountRate = BigDecimal.ONE;
        BigDecimal listTotal = BigDecimal.ZERO;
        BigDecimal total = BigDecimal.ZERO;
        BigDecimal totalHandsel = BigDecimal.ZERO;
        /** What the first payment asks for (the deposit of a TJ package). */
        BigDecimal due = BigDecimal.ZERO;
        /** What the whole order costs. */
        BigDecimal full = BigDecimal.ZERO;
        BigDecimal paid = BigDecimal.ZERO;
        int checkPlan;
        String createTime;
        String updateTime;
        /** Pay requests made by createorder; each stays open until closeAlert or payment. */
        List<String> openPayments = new ArrayList<>();
    }

    /** One unit of a paid product for one rights owner: a row of getmyservices. */
    static final class Service {
        int id;
        int userId;
        int orderId;
        int itemId;
        int productId;
        String catalogCode;
        int rightsOwnerId;
        String deptId;
        int rebooks;
        String upgradeFlag = "0";
        Integer signId;
        String createTime;
    }

    static final class Task {
        int id;
        int serviceId;
        int userId;
        int orderId;
        int productId;
        String deptId = "", doctorId = "", nurseId = "", dietitianId = "", fitcouchId = "";
        String referType = "", samplingType = "", tasktypeCode = "", tasktypeName = "", taskName = "";
        String booktargetPersonaltype = "";
        String rightsOwnerId1 = "", rightsOwnerId2 = "";
        String start1 = "", end1 = "", start2 = "", end2 = "";
        String expressNo1 = "", expressNo2 = "", sampleboxNo = "", samplingImage = "";
        int status;
        String substatus = "0";
        Integer feeOrderId;
        String createTime;
    }

    /** A report (type 1) or a plan (type 2) issued for a task. */
    static final class Result {
        int id;
        int taskId;
        int type;
        String name;
        String checkTime;
    }

    /** type 1 service, type 2 system. */
    static final class Message {
        int id;
        int userId;
        int type;
        String title;
        String content;
        String time;
        boolean read;
    }

    static final class Points {
        int id;
        int userId;
        int integral;
        String reason;
        Integer orderId;
        Integer productId;
        String time;
    }

    static final class Sign {
        int id;
        int serviceId;
        int userId;
        String image;
        String time;
    }

    static final class Certify {
        String id;
        int userId;
        String name;
        String certNo;
        boolean passed;
    }

    static final class Upload {
        String contentType;
        byte[] bytes;
    }

    private int seq = 100;
    private int userSeq = 10000;

    final Map<String, User> usersByPhone = new HashMap<>();
    final Map<Integer, User> users = new HashMap<>();
    final Map<String, Integer> tokens = new HashMap<>();
    final Map<String, String> smsCodes = new HashMap<>();
    final Map<String, Long> smsTimes = new HashMap<>();
    /** "loginType:code" of WeChat/Alipay codes, to the user bound to it (null until bound). */
    final Map<String, Integer> outsideCodes = new HashMap<>();
    /** Carrier one-tap tokens, to the phone the carrier issued each for. */
    final Map<String, String> carrierTokens = new HashMap<>();
    /** Days (yyyy-MM-dd) on which no staff work: their schedules have no slots. */
    final Set<String> closedDays = new HashSet<>();
    final Map<Integer, RightsOwner> rightsOwners = new LinkedHashMap<>();
    final Map<Integer, Order> orders = new LinkedHashMap<>();
    final Map<Integer, Service> services = new LinkedHashMap<>();
    final Map<Integer, Task> tasks = new LinkedHashMap<>();
    final Map<Integer, Result> results = new LinkedHashMap<>();
    final Map<Integer, Message> messages = new LinkedHashMap<>();
    final List<Points> points = new ArrayList<>();
    final Map<Integer, Sign> signs = new LinkedHashMap<>();
    final Map<String, Certify> certifies = new LinkedHashMap<>();
    final Map<String, Upload> uploads = new HashMap<>();
    final List<String> productLogs = new ArrayList<>();
    final Map<String, Long> ocrTokens = new HashMap<>();

    /** One sequence for every kind of record, so an order id is never also a task id. */
    int nextId() {
        return ++seq;
    }

    int nextUserId() {
        return ++userSeq;
    }

    void message(int userId, int type, String title, String content) {
        Message m = new Message();
        m.id = nextId();
        m.userId = userId;
        m.type = type;
        m.title = title;
        m.content = content;
        m.time = Json.now();
        messages.put(m.id, m);
    }
}
