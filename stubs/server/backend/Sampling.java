/*
 * Stand-in for the app's backend server (not part of the app): the services a paid order gives
 * (one per unit and rights owner), their sampling tasks with status / substatus, the day's
 * appointment slots less those booked, reports and plans, rights left, agreements to sign and
 * the PDF documents behind them.
 *
 * A new task starts by its sampling type: door "1" at 1/103, or 1/102 with a door fee order
 * when a user who is no member books a single product; store "2" and other visits at 2/201;
 * mail "3" at 3/303; "4" (self-sampled, courier back) at 3/306. Afterwards the app moves
 * status and substatus as it sends them. The steps the centre takes (kit sent 305, testing
 * 401-601, report 701, plan 801) come only from a test's own call (BackendServer.advanceTask).
 * Days and times are taken as the app's date strip sends them, month and day with or without a
 * leading zero ("2024-3-5"), and kept zero-padded.
 */
package backend;

import backend.BackendServer.Call;
import backend.BackendServer.Refused;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static backend.Json.num;
import static backend.Json.obj;
import static backend.Json.sentOr;
import static backend.Json.str;

final class Sampling {

    /** A day as the app's date strip sends it: month and day with or without a leading zero. */
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("uuuu-M-d");

    private final State s;
    private final Catalog catalog;
    private final Accounts accounts;
    private final Shop shop;

    Sampling(State s, Catalog catalog, Accounts accounts, Shop shop) {
        this.s = s;
        this.catalog = catalog;
        this.accounts = accounts;
        this.shop = shop;
    }

    // ---- services

    void createServices(State.Order o) {
        for (State.Item item : o.items) {
            JsonObject product = catalog.product(item.productId);
            for (int unit = 0; unit < item.quantity; unit++) {
                State.Service v = new State.Service();
                v.id = s.nextId();
                v.userId = o.userId;
                v.orderId = o.id;
                v.itemId = item.id;
                v.productId = item.productId;
                v.catalogCode = str(product, "catalogCode");
                v.rightsOwnerId = item.rightsOwnerId;
                v.deptId = str(product, "deptId");
                v.createTime = Json.now();
                if (str(product, "needSign").equals("1")) {
                    State.Sign sign = new State.Sign();
                    sign.id = s.nextId();
                    sign.serviceId = v.id;
                    sign.userId = o.userId;
                    s.signs.put(sign.id, sign);
                    v.signId = sign.id;
                }
                s.services.put(v.id, v);
            }
        }
    }

    private List<State.Task> tasksOf(State.Service v) {
        return s.tasks.values().stream().filter(t -> t.serviceId == v.id).collect(Collectors.toList());
    }

    /** The service's booking in progress: its latest task not cancelled (a report reading last). */
    State.Task currentTask(State.Service v) {
        State.Task current = null;
        for (State.Task t : tasksOf(v)) {
            if (t.status == -1) continue;
            if (current == null || !t.tasktypeCode.equals("076") || current.tasktypeCode.equals("076")) current = t;
        }
        return current;
    }

    private List<State.Result> resultsOf(State.Service v, int type) {
        List<Integer> taskIds = tasksOf(v).stream().map(t -> t.id).collect(Collectors.toList());
        return s.results.values().stream().filter(r -> r.type == type && taskIds.contains(r.taskId))
                .collect(Collectors.toList());
    }

    boolean planIssued(State.Service v) {
        return !resultsOf(v, 2).isEmpty();
    }

    private boolean unpaidFee(State.Task t) {
        return t != null && t.feeOrderId != null && s.orders.get(t.feeOrderId).status == 1;
    }

    private int reschedulesLeft(State.Service v) {
        return Math.max(0, num(catalog.product(v.productId), "updateNum", 0) - v.rebooks);
    }

    private State.Service ownedService(State.User user, int id) {
        State.Service v = s.services.get(id);
        if (v == null || v.userId != user.id) throw new Refused("服务不存在");
        return v;
    }

    /** The service of the order for that task, or else for that product. */
    State.Service serviceOf(State.User user, State.Order o, int taskId, int productId) {
        State.Task t = s.tasks.get(taskId);
        if (t != null && t.userId == user.id && t.orderId == o.id) return s.services.get(t.serviceId);
        return s.services.values().stream().filter(v -> v.orderId == o.id && (productId < 0 || v.productId == productId))
                .findFirst().orElseThrow(() -> new Refused("服务不存在"));
    }

    JsonObject serviceJson(State.Service v) {
        JsonObject product = catalog.product(v.productId);
        JsonObject dept = catalog.dept(v.deptId);
        State.Order o = s.orders.get(v.orderId);
        State.Task t = currentTask(v);
        State.Sign sign = v.signId == null ? null : s.signs.get(v.signId);
        String personalType = t != null ? t.booktargetPersonaltype : str(product, "booktargetPersonaltype");
        JsonObject staff = catalog.employeeOfType(personalType);
        String tasktypeCode = t != null ? t.tasktypeCode : str(product, "tasktypeCode");
        // A package's balance is due once its plan is out; one bought for another person is that
        // person's to pay, so the buyer's app confirms the plan and waits for them (canPay 0).
        State.RightsOwner examinee = s.rightsOwners.get(v.rightsOwnerId);
        List<State.Result> reports = resultsOf(v, 1);
        List<State.Result> plans = resultsOf(v, 2);
        boolean canPay = o.status == 2 && !plans.isEmpty()
                && (examinee == null || examinee.phone.equals(s.users.get(o.userId).phone));
        State.Order fee = t == null || t.feeOrderId == null ? null : s.orders.get(t.feeOrderId);
        return obj("customProductId", String.valueOf(v.id), "orderId", String.valueOf(v.orderId),
                "productId", String.valueOf(v.productId), "catalogCode", v.catalogCode, "deptId", v.deptId,
                "deptName", str(dept, "deptName"), "province", str(dept, "province"), "city", str(dept, "city"),
                "area", str(dept, "area"), "address", str(dept, "address"),
                "orderStatus", o.status, "canPay", canPay ? 1 : 0, "upgradeFlag", v.upgradeFlag,
                "activeStatus", "1", "createTime", v.createTime, "iconUrl", str(product, "indexPicUrl"),
                "precautions", str(product, "precautions"),
                "userRightsOwnerId", String.valueOf(v.rightsOwnerId), "orderRightsOwnerId", String.valueOf(v.itemId),
                "rightSownerSignName", sign == null ? null : agreementName(v),
                "rightsOwnerSignAgreement", sign == null || sign.image != null ? null : "files/pdf/agreement-" + sign.id + ".pdf",
                "booktargetPersonaltype", personalType,
                "booktargetPersonaltypeName", staff == null ? "" : str(staff, "employeeDuty"),
                "samplingTaskId", t == null ? "0" : String.valueOf(t.id),
                "status", t == null ? 0 : t.status, "substatus", t == null ? "0" : t.substatus,
                "taskName", t == null ? str(product, "productName") : t.taskName,
                "tasktypeCode", tasktypeCode, "tasktypeName", t == null ? catalog.taskTypeName(tasktypeCode) : t.tasktypeName,
                "samplingType", t == null ? "" : t.samplingType, "doctorId", t == null ? "" : t.doctorId,
                "taskStartTime1", t == null ? null : t.start1, "taskEndTime1", t == null ? null : t.end1,
                "taskStartTime2", t == null ? null : t.start2, "taskEndTime2", t == null ? null : t.end2,
                "expressNo1", t == null ? null : t.expressNo1, "expressNo2", t == null ? null : t.expressNo2,
                "sampleboxNo", t == null ? null : t.sampleboxNo,
                "needCreatePay", unpaidFee(t), "orderTime", fee == null ? null : fee.createTime,
                "updateNum", reschedulesLeft(v),
                "isReport", reports.isEmpty() ? "0" : "1",
                "reportResults", reports.stream().map(this::resultJson).collect(Collectors.toList()),
                "taskResults", plans.stream().map(this::resultJson).collect(Collectors.toList()));
    }

    /** "DP" lists single products and packages (TJ); other codes list their own. */
    Object getMyServices(Call call) {
        String code = str(call.body, "catalogCode");
        List<JsonObject> all = s.services.values().stream()
                .filter(v -> v.userId == call.user.id)
                .filter(v -> v.catalogCode.equals(code) || (code.equals("DP") && v.catalogCode.equals("TJ")))
                .sorted(Comparator.comparingInt((State.Service v) -> v.id).reversed())
                .map(this::serviceJson).collect(Collectors.toList());
        return Json.page(all, num(call.body, "pageno", 1), num(call.body, "pagesize", 10));
    }

    // ---- slots

    private int booked(String personalType, String start, String doctorId, int exceptTaskId) {
        return (int) s.tasks.values().stream()
                .filter(t -> t.status != -1 && t.id != exceptTaskId && t.start1.equals(start)
                        && t.booktargetPersonaltype.equals(personalType)
                        && (doctorId.isEmpty() || t.doctorId.equals(doctorId)))
                .count();
    }

    /** Slots of a day: capacity less bookings, none left once the slot has begun. */
    private List<JsonObject> slots(String date, String personalType, String doctorId, int exceptTaskId) {
        try {
            date = LocalDate.parse(date, DAY).toString();
        } catch (DateTimeParseException e) {
            throw new Refused("预约日期不正确");
        }
        String now = Json.now();
        List<JsonObject> list = new ArrayList<>();
        if (s.closedDays.contains(date)) return list;
        for (JsonObject slot : catalog.slots(personalType)) {
            String start = date + " " + str(slot, "startTime");
            int surplus = start.compareTo(now) <= 0 ? 0
                    : Math.max(0, num(slot, "capacity", 0) - booked(personalType, start, doctorId, exceptTaskId));
            list.add(obj("startTime", start, "endTime", date + " " + str(slot, "endTime"), "surplus", surplus));
        }
        return list;
    }

    Object getEmployeeSchedules(Call call) {
        return slots(str(call.body, "appointDate"), str(call.body, "personalTypeCode"),
                str(call.body, "doctorId"), num(call.body, "id", -1));
    }

    /** A booking of a staff kind with a schedule must take a slot that has room. */
    private void takeSlot(String personalType, String start, String doctorId, int exceptTaskId) {
        if (catalog.slots(personalType).isEmpty() || start.length() < 11) return;
        for (JsonObject slot : slots(start.substring(0, 10), personalType, doctorId, exceptTaskId)) {
            if (str(slot, "startTime").equals(start)) {
                if (num(slot, "surplus", 0) <= 0) throw new Refused("当前时间段剩余人数不足");
                return;
            }
        }
        throw new Refused("预约时段不存在");
    }

    // ---- tasks

    private State.Task ownedTask(State.User user, int id) {
        State.Task t = s.tasks.get(id);
        if (t == null || t.userId != user.id) throw new Refused("预约不存在");
        return t;
    }

    private boolean feeApplies(State.User user, State.Service v, String samplingType) {
        return samplingType.equals("1") && v.catalogCode.equals("DP") && user.teamType.equals("PT")
                && catalog.doorFee().signum() > 0;
    }

    private void checkAddress(State.User user, String rightsOwnerId) {
        if (!rightsOwnerId.isEmpty()) {
            try {
                accounts.ownedRightsOwner(user, Integer.parseInt(rightsOwnerId));
            } catch (NumberFormatException e) {
                throw new Refused("权益享有人不存在");
            }
        }
    }

    Object saveSamplingTask(Call call) {
        JsonObject b = call.body;
        State.User user = call.user;
        State.Service v;
        int serviceId = num(b, "customProductId", -1);
        int orderId = num(b, "orderId", -1);
        int productId = num(b, "productId", -1);
        if (serviceId > 0) {
            v = ownedService(user, serviceId);
        } else {
            v = s.services.values().stream()
                    .filter(x -> x.userId == user.id && x.orderId == orderId
                            && x.productId == productId && currentTask(x) == null)
                    .findFirst().orElseThrow(() -> new Refused("服务不存在"));
        }
        JsonObject product = catalog.product(v.productId);
        String tasktypeCode = sentOr(b, "tasktypeCode", str(product, "tasktypeCode"));
        if (!tasktypeCode.equals("076") && currentTask(v) != null) throw new Refused("该服务已预约，请勿重复预约");
        State.Task t = new State.Task();
        t.booktargetPersonaltype = sentOr(b, "booktargetPersonaltype", str(product, "booktargetPersonaltype"));
        t.doctorId = str(b, "doctorId");
        t.start1 = time(str(b, "taskStartTime1"));
        takeSlot(t.booktargetPersonaltype, t.start1, t.doctorId, -1);
        checkAddress(user, str(b, "appuserRightsownerId1"));
        checkAddress(user, str(b, "appuserRightsownerId2"));
        t.id = s.nextId();
        t.serviceId = v.id;
        t.userId = user.id;
        t.orderId = v.orderId;
        t.productId = v.productId;
        t.deptId = sentOr(b, "deptId", v.deptId);
        t.nurseId = str(b, "nurseId");
        t.dietitianId = str(b, "dietitianId");
        t.fitcouchId = str(b, "fitcouchId");
        t.referType = str(b, "referType");
        t.samplingType = str(b, "samplingType");
        t.tasktypeCode = tasktypeCode;
        t.tasktypeName = sentOr(b, "tasktypeName", catalog.taskTypeName(tasktypeCode));
        t.taskName = sentOr(b, "taskName", str(product, "productName"));
        t.rightsOwnerId1 = str(b, "appuserRightsownerId1");
        t.rightsOwnerId2 = str(b, "appuserRightsownerId2");
        t.end1 = time(str(b, "taskEndTime1"));
        t.start2 = time(str(b, "taskStartTime2"));
        t.end2 = time(str(b, "taskEndTime2"));
        t.expressNo1 = str(b, "expressNo1");
        t.expressNo2 = str(b, "expressNo2");
        t.sampleboxNo = str(b, "sampleboxNo");
        t.createTime = Json.now();
        switch (t.samplingType) {
            case "1":
                t.status = 1;
                t.substatus = feeApplies(user, v, "1") ? "102" : "103";
                break;
            case "3":
                t.status = 3;
                t.substatus = "303";
                break;
            case "4":
                t.status = 3;
                t.substatus = "306";
                break;
            default:
                t.status = 2;
                t.substatus = "201";
        }
        s.tasks.put(t.id, t);
        if (t.substatus.equals("102")) t.feeOrderId = shop.feeOrder(t, v).id;
        s.message(user.id, 1, "预约成功", "您已预约" + t.taskName + (t.start1.isEmpty() ? "" : "，时间" + t.start1) + "。");
        return String.valueOf(t.id);
    }

    /** A time as sent ("2024-3-5 09:00:00" too) in the stored form "2024-03-05 09:00:00". */
    private static String time(String sent) {
        int space = sent.indexOf(' ');
        try {
            return space < 0 ? sent : LocalDate.parse(sent.substring(0, space), DAY) + sent.substring(space);
        } catch (DateTimeParseException e) {
            return sent;
        }
    }

    Object updateSamplingTask(Call call) {
        JsonObject b = call.body;
        State.Task t = ownedTask(call.user, num(b, "id", -1));
        State.Service v = s.services.get(t.serviceId);
        String start1 = time(str(b, "taskStartTime1"));
        boolean rebook = !start1.isEmpty() && !start1.equals(t.start1) && !t.start1.isEmpty();
        if (rebook && reschedulesLeft(v) == 0) throw new Refused("重新预约次数已达上限,如需重新预约请联系管家");
        if (!start1.isEmpty() && !start1.equals(t.start1)) takeSlot(t.booktargetPersonaltype, start1, t.doctorId, t.id);
        checkAddress(call.user, str(b, "appuserRightsownerId1"));
        checkAddress(call.user, str(b, "appuserRightsownerId2"));
        if (!str(b, "status").isEmpty()) t.status = num(b, "status", t.status);
        t.substatus = sentOr(b, "substatus", t.substatus);
        t.rightsOwnerId1 = sentOr(b, "appuserRightsownerId1", t.rightsOwnerId1);
        t.rightsOwnerId2 = sentOr(b, "appuserRightsownerId2", t.rightsOwnerId2);
        t.start1 = start1.isEmpty() ? t.start1 : start1;
        t.end1 = time(sentOr(b, "taskEndTime1", t.end1));
        t.start2 = time(sentOr(b, "taskStartTime2", t.start2));
        t.end2 = time(sentOr(b, "taskEndTime2", t.end2));
        t.samplingType = sentOr(b, "samplingType", t.samplingType);
        t.samplingImage = sentOr(b, "samplingImage", t.samplingImage);
        if (!str(b, "tasktypeCode").isEmpty() && !str(b, "tasktypeCode").equals(t.tasktypeCode)) {
            t.tasktypeCode = str(b, "tasktypeCode");
            t.tasktypeName = catalog.taskTypeName(t.tasktypeCode);
        }
        if (rebook) v.rebooks++;
        if (t.substatus.equals("102") && !unpaidFee(t) && feeApplies(call.user, v, t.samplingType)) {
            t.feeOrderId = shop.feeOrder(t, v).id;
        }
        if (t.substatus.equals("307") && t.expressNo2.isEmpty()) t.expressNo2 = expressNo(t);
        s.message(call.user.id, 1, "服务进度更新", t.taskName + "的预约已更新。");
        return obj("id", String.valueOf(t.id), "needCreatePay", unpaidFee(t));
    }

    private static String expressNo(State.Task t) {
        return String.format("SF%d%06d", LocalDate.now().getYear(), t.id);
    }

    /** The door fee of a task is paid: the booking goes on. */
    void feePaid(State.Order fee) {
        State.Task t = s.tasks.get(fee.taskId);
        if (t.substatus.equals("102")) t.substatus = "103";
    }

    Object cancelTaskOrder(Call call) {
        State.Task t = ownedTask(call.user, num(call.body, "id", -1));
        if (t.status == -1) throw new Refused("预约已取消");
        if (t.status >= 3) throw new Refused("当前状态不能取消");
        if (unpaidFee(t)) s.orders.get(t.feeOrderId).status = -1;
        t.status = -1;
        t.substatus = "-1";
        return "取消成功";
    }

    /** The steps the centre takes, which only a test's own call makes here. */
    void advance(int taskId, int status, String substatus) {
        State.Task t = s.tasks.get(taskId);
        if (t == null) throw new IllegalArgumentException("no task " + taskId);
        t.status = status;
        t.substatus = substatus;
        if (substatus.equals("305")) {
            if (t.expressNo1.isEmpty()) t.expressNo1 = expressNo(t);
            if (t.sampleboxNo.isEmpty()) t.sampleboxNo = String.format("BOX%06d", t.id);
        }
        if (substatus.equals("701") || substatus.equals("801")) {
            State.Result r = new State.Result();
            r.id = s.nextId();
            r.taskId = t.id;
            r.type = substatus.equals("701") ? 1 : 2;
            r.name = t.taskName + (r.type == 1 ? "报告" : "方案");
            r.checkTime = Json.now();
            s.results.put(r.id, r);
        }
        s.message(t.userId, 1, "服务进度更新", t.taskName + "有新的进度。");
    }

    // ---- details and history

    private JsonObject ownerJson(String id) {
        try {
            State.RightsOwner o = s.rightsOwners.get(Integer.parseInt(id));
            return o == null ? null : accounts.rightsOwnerJson(o);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private JsonObject orderDetailOf(State.Order o) {
        List<JsonObject> items = new ArrayList<>();
        for (State.Item i : o.items) {
            JsonObject p = catalog.product(i.productId);
            items.add(obj("productId", i.productId, "productName", str(p, "productName"), "deptName", str(p, "deptName"),
                    "discount", Json.money(o.discountRate), "integral", i.integral * i.quantity, "quatity", i.quantity,
                    "salePrice", Json.money(i.salePrice), "realSalePrice", Json.money(i.realPrice),
                    "productTotalPrice", Json.money(o.referType.equals("1")
                            ? i.realPrice.multiply(BigDecimal.valueOf(i.quantity)) : o.due),
                    "remark", str(p, "remark")));
        }
        return obj("id", o.id, "orderNo", o.orderNo, "orderTitle", o.title, "catalogCode", o.catalogCode,
                "teamType", o.teamType, "status", o.status, "price", Json.money(o.full),
                "totalPrice", Json.money(o.total), "totalHandsel", Json.money(o.totalHandsel),
                "discountPrice", Json.money(o.listTotal.subtract(o.total).max(BigDecimal.ZERO)),
                "integral", o.items.stream().mapToInt(i -> i.integral * i.quantity).sum(),
                "quatity", o.items.stream().mapToInt(i -> i.quantity).sum(), "productItems", items,
                "createTime", o.createTime, "updateTime", o.updateTime);
    }

    Object getSamplingDetail(Call call) {
        List<String> ids = Json.strings(call.body, "idList");
        State.Task t = ownedTask(call.user, ids.isEmpty() ? -1 : Json.number(ids.get(0), -1));
        State.Service v = s.services.get(t.serviceId);
        JsonObject product = catalog.product(t.productId);
        JsonObject dept = catalog.dept(t.deptId);
        JsonObject organization = dept == null ? null : obj("companyId", str(dept, "deptId"),
                "companyName", str(dept, "deptName"), "companyCode", str(dept, "companyCode"),
                "provinceInfo", str(dept, "province"), "cityInfo", str(dept, "city"),
                "areaInfo", str(dept, "area"), "address", str(dept, "address"), "companyStatus", "1");
        State.Order order = s.orders.get(t.feeOrderId != null ? t.feeOrderId : t.orderId);
        JsonObject doctor = catalog.employee(t.doctorId);
        if (doctor == null && t.booktargetPersonaltype.equals("0201")) doctor = catalog.employeeOfType("0201");
        JsonObject nurse = catalog.employee(t.nurseId);
        if (nurse == null && t.booktargetPersonaltype.equals("0101")) nurse = catalog.employeeOfType("0101");
        return obj("id", t.id, "status", t.status, "substatus", t.substatus, "activeStatus", 1,
                "taskName", t.taskName, "tasktypeCode", t.tasktypeCode, "tasktypeName", t.tasktypeName,
                "taskStartTime1", t.start1, "taskEndTime1", t.end1, "taskStartTime2", t.start2, "taskEndTime2", t.end2,
                "expressNo1", t.expressNo1, "expressNo2", t.expressNo2, "sampleboxNo", t.sampleboxNo,
                "createTime", t.createTime, "customer", s.users.get(t.userId).nickname, "user", s.users.get(t.userId).phone,
                "rightsOwner1", ownerJson(t.rightsOwnerId1.isEmpty() ? String.valueOf(v.rightsOwnerId) : t.rightsOwnerId1),
                "rightsOwner2", ownerJson(t.rightsOwnerId2),
                "doctor", doctor, "nurse", nurse, "dietitian", catalog.employee(t.dietitianId),
                "fitcouch", catalog.employee(t.fitcouchId), "organization", organization,
                "product", product, "orderDetail", orderDetailOf(order));
    }

    private List<State.Task> tasksOf(State.User user) {
        List<State.Task> list = s.tasks.values().stream().filter(t -> t.userId == user.id).collect(Collectors.toList());
        list.sort(Comparator.comparingInt((State.Task t) -> t.id).reversed());
        return list;
    }

    /** The user's bookings, newest first, grouped by year. */
    Object getMySamplingTasks(Call call) {
        Map<String, List<JsonObject>> byYear = new LinkedHashMap<>();
        for (State.Task t : Json.page(tasksOf(call.user), num(call.body, "pageno", 1), num(call.body, "pagesize", 1000))) {
            byYear.computeIfAbsent(t.createTime.substring(0, 4), y -> new ArrayList<>())
                    .add(obj("id", t.id, "taskName", t.taskName, "status", t.status, "substatus", t.substatus,
                            "createTime", t.createTime));
        }
        List<JsonObject> years = new ArrayList<>();
        byYear.forEach((year, list) -> years.add(obj("year", year, "list", list)));
        return years;
    }

    JsonObject resultJson(State.Result r) {
        State.Task t = s.tasks.get(r.taskId);
        String file = r.type == 1 ? "report-" : "plan-";
        // A plan comes with a video, except an examination's (071) plan, which is a PDF only.
        boolean video = r.type == 2 && !t.tasktypeCode.equals("071");
        return obj("id", r.id, "taskId", r.taskId, "resultType", r.type, "resultName", r.name,
                "reportName", r.name, "checkitemName", t.taskName, "checkTime", r.checkTime,
                "fileType", r.type == 1 ? 1 : 2, "pdf", "files/pdf/" + file + r.id + ".pdf",
                "video", video ? "files/video/plan-" + r.id + ".mp4" : null,
                "videoCover", video ? "files/img/plan-cover-" + r.id + "-640x360.png" : null,
                "uncheckedUrl", "files/img/result-off-" + r.type + "-96x96.png",
                "checkedUrl", "files/img/result-on-" + r.type + "-96x96.png");
    }

    /** Reports (type 1) or plans (type 2), one entry per task, newest first. */
    Object getMyReports(Call call) {
        int type = num(call.body, "type", 1);
        List<JsonObject> entries = new ArrayList<>();
        for (State.Task t : tasksOf(call.user)) {
            List<JsonObject> list = s.results.values().stream().filter(r -> r.taskId == t.id && r.type == type)
                    .map(this::resultJson).collect(Collectors.toList());
            if (!list.isEmpty()) {
                entries.add(obj("year", t.createTime.substring(0, 4), "task", t.taskName, "list", list));
            }
        }
        return Json.page(entries, num(call.body, "pageno", 1), num(call.body, "pagesize", 1000));
    }

    // ---- rights left

    Object getOutsideNum(Call call) {
        JsonObject b = call.body;
        int productId = num(b, "productId", -1);
        List<State.Service> services;
        if (num(b, "customerProductId", -1) > 0) {
            services = List.of(ownedService(call.user, num(b, "customerProductId", -1)));
            if (productId < 0) productId = services.get(0).productId;
        } else {
            int p = productId;
            services = s.services.values().stream().filter(v -> v.userId == call.user.id && v.productId == p)
                    .collect(Collectors.toList());
        }
        List<JsonObject> rights = new ArrayList<>();
        JsonObject product = catalog.product(productId);
        if (product != null) rights.addAll(Json.objects(product, "rights"));
        JsonObject identity = catalog.identity(call.user.teamType);
        if (identity != null) rights.addAll(Json.objects(identity, "identityRigthVos"));
        String rightsId = str(b, "rightsId");
        JsonObject right = rights.stream().filter(r -> str(r, "rightsId").equals(rightsId)).findFirst()
                .orElseThrow(() -> new Refused("权益不存在"));
        String tasktypeCode = str(right, "tasktypeCode");
        long used = tasktypeCode.isEmpty() ? 0 : services.stream().flatMap(v -> tasksOf(v).stream())
                .filter(t -> t.status != -1 && t.tasktypeCode.equals(tasktypeCode)).count();
        int left = (int) Math.max(0, num(right, "quota", 0) - used);
        return obj("isHaving", left > 0, "num", left);
    }

    // ---- agreements

    private String agreementName(State.Service v) {
        return "《" + catalog.productName(v.productId) + "服务协议》";
    }

    private JsonObject signJson(State.Sign sign) {
        State.Service v = s.services.get(sign.serviceId);
        boolean tj = v.catalogCode.equals("TJ");
        return obj("id", String.valueOf(sign.id), "catalogCode", v.catalogCode,
                "userRightsOwnerId", String.valueOf(v.rightsOwnerId), "orderRightsOwnerId", String.valueOf(v.itemId),
                "productId", String.valueOf(v.productId), "orderTitle", s.orders.get(v.orderId).title,
                "rightsOwnerSign", sign.image, "rightsOwnerSignType", sign.image == null ? "0" : "1",
                "rightSownerSignName", agreementName(v), "updateTime", sign.time,
                "rightsOwnerSignAgreement", "files/pdf/" + (sign.image == null ? "agreement-" : "signed-") + sign.id + ".pdf",
                "prvRightSownerSignName", tj ? "《隐私协议》" : null,
                "prvRightsOwnerSignAgreement", tj ? "files/pdf/privacy-" + sign.id + ".pdf" : null);
    }

    /** The user's signed agreements. */
    Object getNeedSignOrders(Call call) {
        return s.signs.values().stream().filter(x -> x.userId == call.user.id && x.image != null)
                .map(this::signJson).collect(Collectors.toList());
    }

    /**
     * Signs an agreement, found by its own id, or by the order id (sent as id) together with the
     * rights owner, product and order line sent. Answers the signed agreement's URL.
     */
    Object submitRightsOwnerSign(Call call) {
        JsonObject b = call.body;
        String id = str(b, "id");
        State.Sign found = null;
        for (State.Sign sign : s.signs.values()) {
            State.Service v = s.services.get(sign.serviceId);
            boolean match = sign.userId == call.user.id && (String.valueOf(sign.id).equals(id)
                    || (String.valueOf(v.orderId).equals(id)
                    && sentOr(b, "userRightsOwnerId", String.valueOf(v.rightsOwnerId)).equals(String.valueOf(v.rightsOwnerId))
                    && sentOr(b, "productId", String.valueOf(v.productId)).equals(String.valueOf(v.productId))
                    && sentOr(b, "orderRightsOwnerId", String.valueOf(v.itemId)).equals(String.valueOf(v.itemId))));
            if (match && (found == null || (found.image != null && sign.image == null))) found = sign;
        }
        if (found == null) throw new Refused("签字记录不存在");
        if (str(b, "rightsOwnerSign").isEmpty()) throw new Refused("请先签字");
        found.image = str(b, "rightsOwnerSign");
        found.time = Json.now();
        return "files/pdf/signed-" + found.id + ".pdf";
    }

    // ---- documents

    /** The PDF behind a files/pdf/ name ("report-12"), or null when there is none. */
    byte[] document(String name) {
        int dash = name.lastIndexOf('-');
        if (dash < 0) return null;
        String kind = name.substring(0, dash);
        int id;
        try {
            id = Integer.parseInt(name.substring(dash + 1));
        } catch (NumberFormatException e) {
            return null;
        }
        List<String> lines = new ArrayList<>();
        switch (kind) {
            case "report":
            case "plan": {
                State.Result r = s.results.get(id);
                if (r == null || r.type != (kind.equals("report") ? 1 : 2)) return null;
                return resultDocument(r);
            }
            case "agreement":
            case "signed":
            case "privacy": {
                State.Sign sign = s.signs.get(id);
                if (sign == null || (kind.equals("signed") && sign.image == null)) return null;
                State.Service v = s.services.get(sign.serviceId);
                State.RightsOwner owner = s.rightsOwners.get(v.rightsOwnerId);
                String who = owner == null ? "" : owner.name;
                String title = kind.equals("privacy") ? "《隐私协议》" : agreementName(v);
                lines.add("权益享有人：" + who);
                lines.add("服务：" + catalog.productName(v.productId) + "（订单 " + s.orders.get(v.orderId).orderNo + "）");
                lines.add("");
                String[] terms = kind.equals("privacy")
                        ? new String[]{"我们仅为提供检测服务而收集您的个人信息。", "样本与报告仅用于本次服务，不会提供给第三方。",
                        "您可随时联系客服查询、更正或删除您的信息。"}
                        : new String[]{"本中心按预约为权益享有人提供采样与检测服务。", "检测报告在样本送检后按约定时间出具。",
                        "权益享有人应如实提供健康信息并按要求采样。", "因样本不合格需重新采样的，本中心免费补寄采样盒。"};
                for (int i = 0; i < terms.length; i++) lines.add((i + 1) + ". " + terms[i]);
                Files.newPage(lines);
                lines.add("签字：" + (sign.image == null || kind.equals("privacy") ? "（待签字）" : sign.image));
                lines.add("签字时间：" + (sign.time == null || kind.equals("privacy") ? "" : sign.time));
                return Files.pdf(title, lines);
            }
            case "precautions": {
                JsonObject product = catalog.product(id);
                if (product == null) return null;
                lines.add("采样前一晚清淡饮食，避免饮酒。");
                lines.add("采样前8小时内请勿进食。");
                lines.add("请按视频教程操作，采样后尽快预约寄回。");
                return Files.pdf(str(product, "productName") + "注意事项", lines);
            }
            default:
                return null;
        }
    }

    private byte[] resultDocument(State.Result r) {
        State.Task t = s.tasks.get(r.taskId);
        State.Service v = s.services.get(t.serviceId);
        State.RightsOwner owner = s.rightsOwners.get(v.rightsOwnerId);
        List<String> lines = new ArrayList<>();
        lines.add("受检人：" + (owner == null ? "" : owner.name));
        lines.add("项目：" + t.taskName + "（" + t.tasktypeName + "）");
        lines.add("出具时间：" + r.checkTime);
        lines.add("检测机构：" + str(catalog.dept(t.deptId), "deptName"));
        lines.add("");
        lines.add(r.type == 1 ? "本报告仅对本次送检样本负责。" : "本方案依据检测报告制定，请在专业人员指导下执行。");
        if (r.type == 2) {
            // A plan has a second page: the week-by-week schedule.
            Files.newPage(lines);
            for (int week = 1; week <= 12; week++) lines.add("第" + week + "周：饮食调整与复查提醒");
        }
        return Files.pdf(r.name, lines);
    }

    /** The raw PDF of a report or plan of the user's (GET downloadpdf?id=). */
    byte[] downloadPdf(State.User user, String id) {
        try {
            State.Result r = s.results.get(Integer.parseInt(id));
            if (r == null || s.tasks.get(r.taskId).userId != user.id) return null;
            return resultDocument(r);
        } catch (NumberFormatException e) {
            return null;
        }
    }

}
