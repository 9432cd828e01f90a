/*
 * Stand-in for the app's backend server (not part of the app): prices from the catalogue,
 * orders, pay requests, cancelling, upgrades and the TJ plan check. This is a billing stand-in:
 * createorder only hands out pay parameters and every order stays unpaid; only a test's own
 * call (BackendServer.markOrderPaid) pays one.
 *
 * Prices: a single product (DP) costs salePrice x quantity, times the buyer's membership
 * discount (catalog.json "discounts"); a membership card (HJ) costs its handsel (totalPrice
 * shows the cards' value, salePrice); a package (TJ) first asks for its deposit, then, once its
 * plan is confirmed (checkPlan), for the balance.
 *
 * An order left unpaid two hours after it was made (the app counts down the same two hours) is
 * cancelled by the server: checked whenever the order is listed, shown or paid.
 */
package backend;

import backend.BackendServer.Call;
import backend.BackendServer.Refused;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static backend.Json.money;
import static backend.Json.num;
import static backend.Json.obj;
import static backend.Json.str;

final class Shop {

    /** The WeChat app id the app registers with (WXEntryActivity), which pay requests name. */
    private static final String WECHAT_APP_ID = "YOUR_WX_APP_ID";
    private static final String MERCHANT_ID = "backend-stand-in";
    private static final String SIGN_KEY = "backend-stand-in-key";
    private static final Duration PAY_TIME = Duration.ofHours(2);

    private final State s;
    private final Catalog catalog;
    private final Accounts accounts;
    private Sampling sampling;

    Shop(State s, Catalog catalog, Accounts accounts) {
        this.s = s;
        this.catalog = catalog;
        this.accounts = accounts;
    }

    void setSampling(Sampling sampling) {
        this.sampling = sampling;
    }

    // ---- pricing

    /** The order that the request describes, priced; not stored. */
    State.Order price(State.User user, JsonObject body) {
        List<JsonObject> owners = Json.objects(body, "rightsowners");
        if (owners.isEmpty()) throw new Refused("请选择权益享有人");
        State.Order o = new State.Order();
        o.userId = user.id;
        for (JsonObject owner : owners) {
            JsonObject product = catalog.product(num(owner, "productId", -1));
            if (product == null || !str(product, "onsaleStatus").equals("1")) throw new Refused("商品不存在或已下架");
            String code = str(product, "catalogCode");
            if (o.catalogCode == null) o.catalogCode = code;
            else if (!o.catalogCode.equals(code)) throw new Refused("不同类别的商品请分开下单");
            int quantity = num(owner, "quatity", 1);
            if (quantity < 1) throw new Refused("购买数量不正确");
            State.RightsOwner person = accounts.ownedRightsOwner(user, num(owner, "rightsownerId", -1));
            if (person.type != 1) throw new Refused("权益享有人不存在");
            State.Item item = new State.Item();
            item.productId = num(product, "id", 0);
            item.rightsOwnerId = person.id;
            item.ownerName = person.name;
            item.ownerPhone = person.phone;
            item.quantity = quantity;
            item.listPrice = money(str(product, "price"));
            item.salePrice = money(str(product, "salePrice"));
            item.handsel = money(str(product, "handsel"));
            item.integral = num(product, "integral", 0);
            o.items.add(item);
        }
        o.discountRate = o.catalogCode.equals("DP") ? catalog.discount(user.teamType) : BigDecimal.ONE;
        for (State.Item item : o.items) {
            BigDecimal q = BigDecimal.valueOf(item.quantity);
            BigDecimal pay = charge(o, item).multiply(q);
            item.realPrice = item.salePrice.multiply(o.discountRate).setScale(2, RoundingMode.HALF_UP);
            o.listTotal = o.listTotal.add((o.catalogCode.equals("DP") ? item.listPrice : item.salePrice).multiply(q));
            o.totalHandsel = o.totalHandsel.add(item.handsel.multiply(q));
            o.due = o.due.add(pay);
            o.total = o.total.add(o.catalogCode.equals("HJ") ? item.salePrice.multiply(q) : pay);
            o.full = o.full.add(o.catalogCode.equals("TJ") ? item.salePrice.multiply(q) : pay);
        }
        String teamType = str(body, "teamType");
        JsonObject first = catalog.product(o.items.get(0).productId);
        if (o.catalogCode.equals("HJ")) {
            o.teamType = teamType.equals("JY") || teamType.equals("JT") ? teamType : str(first, "teamType");
            JsonObject identity = catalog.identity(o.teamType);
            o.title = (teamType.equals("JY") || teamType.equals("JT")) && identity != null
                    ? str(identity, "identityName") : str(first, "productName");
        } else {
            o.teamType = user.teamType;
            o.title = str(first, "productName");
        }
        return o;
    }

    /** What one unit of the item costs on this order's first payment. */
    private BigDecimal charge(State.Order o, State.Item item) {
        switch (o.catalogCode) {
            case "HJ":
                return item.handsel;
            case "TJ":
                return money(str(catalog.product(item.productId), "deposit"));
            default:
                return item.salePrice.multiply(o.discountRate).setScale(2, RoundingMode.HALF_UP);
        }
    }

    /** The membership discount of a single-product order. */
    private static BigDecimal discount(State.Order o) {
        return o.catalogCode.equals("DP") ? o.listTotal.subtract(o.total).max(BigDecimal.ZERO) : BigDecimal.ZERO;
    }

    private List<JsonObject> productItems(State.Order o) {
        Map<Integer, List<State.Item>> byProduct = new LinkedHashMap<>();
        o.items.forEach(i -> byProduct.computeIfAbsent(i.productId, k -> new ArrayList<>()).add(i));
        List<JsonObject> list = new ArrayList<>();
        byProduct.forEach((productId, items) -> {
            JsonObject p = catalog.product(productId);
            int quantity = items.stream().mapToInt(i -> i.quantity).sum();
            State.Item first = items.get(0);
            BigDecimal total = o.referType.equals("1")
                    ? charge(o, first).multiply(BigDecimal.valueOf(quantity)) : o.due;
            list.add(obj("productId", productId, "productName", str(p, "productName"),
                    "deptName", str(p, "deptName"), "remark", str(p, "remark"),
                    "discount", o.discountRate.doubleValue(), "quatity", quantity,
                    "integral", first.integral * quantity, "salePrice", money(first.salePrice),
                    "realSalePrice", money(first.realPrice), "productTotalPrice", money(total),
                    "handsel", money(first.handsel.multiply(BigDecimal.valueOf(quantity))),
                    "updateTime", o.updateTime));
        });
        return list;
    }

    JsonObject priceJson(State.Order o) {
        return obj("orderId", o.id == 0 ? null : o.id, "orderNo", o.orderNo,
                "productItems", productItems(o), "totalPrice", money(o.total), "oldPrice", money(o.listTotal),
                "discountPrice", money(discount(o)),
                "totalQuatity", o.items.stream().mapToInt(i -> i.quantity).sum(),
                "totalHandsel", money(o.totalHandsel));
    }

    /**
     * The price so far: a person whose card is not chosen yet (no productId) is left out, and
     * people without any card cost nothing yet.
     */
    Object calcOrderPrice(Call call) {
        JsonObject body = call.body.deepCopy();
        JsonArray chosen = new JsonArray();
        Json.objects(body, "rightsowners").stream().filter(o -> !str(o, "productId").isEmpty()).forEach(chosen::add);
        if (chosen.size() == 0 && !Json.objects(body, "rightsowners").isEmpty()) {
            State.Order none = new State.Order();
            none.catalogCode = "";
            return priceJson(none);
        }
        body.add("rightsowners", chosen);
        return priceJson(price(call.user, body));
    }

    State.Order store(State.Order o) {
        o.id = s.nextId();
        o.items.forEach(i -> i.id = s.nextId());
        o.orderNo = String.format("NO%s%06d", Json.now().replaceAll("\\D", "").substring(0, 8), o.id);
        o.createTime = Json.now();
        o.updateTime = o.createTime;
        s.orders.put(o.id, o);
        return o;
    }

    Object submitOrder(Call call) {
        return priceJson(store(price(call.user, call.body)));
    }

    /** The fee order of a door-sampling task, for a user who is no member. */
    State.Order feeOrder(State.Task task, State.Service service) {
        State.Order o = new State.Order();
        o.userId = task.userId;
        o.catalogCode = service.catalogCode;
        o.teamType = s.users.get(task.userId).teamType;
        o.referType = "3";
        o.taskId = task.id;
        o.title = "上门采样服务费";
        State.Item item = new State.Item();
        item.productId = service.productId;
        item.rightsOwnerId = service.rightsOwnerId;
        State.RightsOwner owner = s.rightsOwners.get(service.rightsOwnerId);
        item.ownerName = owner == null ? "" : owner.name;
        item.ownerPhone = owner == null ? "" : owner.phone;
        item.quantity = 1;
        item.listPrice = item.salePrice = item.realPrice = catalog.doorFee();
        item.handsel = BigDecimal.ZERO;
        o.items.add(item);
        o.listTotal = o.total = o.due = o.full = catalog.doorFee();
        return store(o);
    }

    // ---- orders

    State.Order ownedOrder(State.User user, int id) {
        State.Order o = s.orders.get(id);
        if (o == null || o.userId != user.id) throw new Refused("订单不存在");
        return o;
    }

    private static boolean payTimeOver(State.Order o) {
        return !LocalDateTime.parse(o.createTime, Json.TIME).plus(PAY_TIME).isAfter(LocalDateTime.now());
    }

    /** The order as it stands now: one still unpaid when its pay time is over is cancelled. */
    private State.Order current(State.Order o) {
        if (o.status == 1 && payTimeOver(o)) {
            o.status = -1;
            o.openPayments.clear();
            o.updateTime = Json.now();
        }
        return o;
    }

    private int firstId(JsonObject body) {
        List<String> ids = Json.strings(body, "idList");
        if (ids.isEmpty()) throw new Refused("订单不存在");
        try {
            return Integer.parseInt(ids.get(0));
        } catch (NumberFormatException e) {
            throw new Refused("订单不存在");
        }
    }

    private String iconUrl(State.Order o) {
        return str(catalog.product(o.items.get(0).productId), "indexPicUrl");
    }

    JsonObject orderSummary(State.Order o) {
        List<JsonObject> owners = o.items.stream()
                .map(i -> obj("name", i.ownerName, "quantity", i.quantity)).collect(Collectors.toList());
        return obj("id", o.id, "orderNo", o.orderNo, "catalogCode", o.catalogCode, "teamType", o.teamType,
                "orderTitle", o.title, "status", o.status, "referType", o.referType,
                "samplingTaskId", o.taskId == null ? null : String.valueOf(o.taskId),
                "orderRightsOwners", owners, "price", money(o.full), "totalPrice", money(o.total),
                "discountPrice", money(discount(o)),
                "totalHandsel", money(o.totalHandsel), "actualAmount", money(o.paid),
                "quatity", String.valueOf(o.items.stream().mapToInt(i -> i.quantity).sum()),
                "integral", String.valueOf(o.items.stream().mapToInt(i -> i.integral * i.quantity).sum()),
                "createTime", o.createTime, "iconUrl", iconUrl(o));
    }

    Object getMyOrders(Call call) {
        List<String> statuses = Json.strings(call.body, "status");
        List<JsonObject> all = s.orders.values().stream()
                .filter(o -> o.userId == call.user.id)
                .map(this::current)
                .filter(o -> statuses.isEmpty() || statuses.contains(String.valueOf(o.status)))
                .sorted(Comparator.comparingInt((State.Order o) -> o.id).reversed())
                .map(this::orderSummary).collect(Collectors.toList());
        return obj("data", Json.page(all, num(call.body, "pageno", 1), num(call.body, "pagesize", 10)));
    }

    private BigDecimal balanceDue(State.Order o) {
        return o.status == 2 ? o.full.subtract(o.paid) : BigDecimal.ZERO;
    }

    JsonObject orderDetail(State.Order o) {
        List<JsonObject> owners = new ArrayList<>();
        for (State.Item i : o.items) {
            owners.add(obj("name", i.ownerName, "phone", i.ownerPhone, "userRightownerId", i.rightsOwnerId,
                    "productName", catalog.productName(i.productId), "quantity", i.quantity,
                    "price", money(o.referType.equals("1")
                            ? charge(o, i).multiply(BigDecimal.valueOf(i.quantity)) : o.due)));
        }
        return obj("id", o.id, "orderNo", o.orderNo, "catalogCode", o.catalogCode, "teamType", o.teamType,
                "orderTitle", o.title, "status", o.status, "orderRightsOwners", owners,
                "productItems", productItems(o), "price", money(o.full), "totalPrice", money(o.total),
                "discountPrice", discount(o).setScale(0, RoundingMode.HALF_UP).intValue(),
                "totalHandsel", money(o.totalHandsel), "actualAmount", money(o.paid),
                "finalPayment", money(balanceDue(o)), "checkPlan", o.checkPlan,
                "createTime", o.createTime, "updateTime", o.updateTime);
    }

    Object getOrderDetail(Call call) {
        return orderDetail(current(ownedOrder(call.user, firstId(call.body))));
    }

    Object cancelOrder(Call call) {
        State.Order o = ownedOrder(call.user, firstId(call.body));
        // The app's own countdown asks when the same two hours end: already cancelled, it is done.
        if (o.status == -1 && payTimeOver(o)) return "取消成功";
        if (o.status != 1) throw new Refused("订单当前状态不能取消");
        o.status = -1;
        o.openPayments.clear();
        o.updateTime = Json.now();
        return "取消成功";
    }

    // ---- paying

    private static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02X", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** WeChat ("1") or Alipay ("2") pay parameters for what the order asks now; it stays unpaid. */
    Object createOrder(Call call) {
        State.Order o = current(ownedOrder(call.user, num(call.body, "orderId", -1)));
        BigDecimal amount;
        if (o.status == 1) {
            amount = o.due;
        } else if (o.status == 2) {
            if (o.checkPlan != 1) throw new Refused("请先确认体检方案");
            amount = balanceDue(o);
        } else {
            throw new Refused("订单当前状态不能支付");
        }
        String payId = o.orderNo + "-" + (o.openPayments.size() + 1);
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        String nonce = accounts.randomHex(8);
        switch (str(call.body, "type")) {
            case "1": {
                // WeChat Pay hands out a real prepay id from its unified-order call. This stub
                // makes one up from the order number, so WeChat would not know it and the app's
                // pay request could not go through.
                String prepayId = "wx" + payId;
                String sign = md5("appid=" + WECHAT_APP_ID + "&noncestr=" + nonce + "&package=Sign=WXPay&partnerid="
                        + MERCHANT_ID + "&prepayid=" + prepayId + "&timestamp=" + timestamp + "&key=" + SIGN_KEY);
                o.openPayments.add(prepayId);
                return obj("appid", WECHAT_APP_ID, "partnerid", MERCHANT_ID, "prepayid", prepayId,
                        "package1", "Sign=WXPay", "noncestr", nonce, "timestamp", timestamp, "sign", sign,
                        "orderNo", o.orderNo);
            }
            case "2": {
                String content = Json.GSON.toJson(obj("out_trade_no", payId, "total_amount", money(amount),
                        "subject", o.title, "product_code", "QUICK_MSECURITY_PAY"));
                // Alipay's alipay.trade.app.pay expects a sign_type and an RSA signature over the
                // sorted, unencoded parameters. This stub leaves out sign_type and appends an MD5
                // of the encoded string plus a shared key, which Alipay would not accept.
                String unsigned = "app_id=" + MERCHANT_ID + "&biz_content=" + URLEncoder.encode(content, StandardCharsets.UTF_8)
                        + "&charset=utf-8&method=alipay.trade.app.pay&timestamp="
                        + URLEncoder.encode(Json.now(), StandardCharsets.UTF_8) + "&version=1.0";
                o.openPayments.add(payId);
                return obj("orderNo", o.orderNo, "body", unsigned + "&sign=" + md5(unsigned + SIGN_KEY));
            }
            default:
                throw new Refused("不支持的支付方式");
        }
    }

    /** Closes the order's open pay requests (the app calls it whenever the pay screen shows). */
    Object closeAlert(Call call) {
        State.Order o = ownedOrder(call.user, num(call.body, "id", -1));
        o.openPayments.clear();
        return obj("orderNo", o.orderNo);
    }

    /** The payment of what the order asks now: what only a test's own call may do. */
    void markPaid(int orderId) {
        State.Order o = s.orders.get(orderId);
        if (o == null) throw new IllegalArgumentException("no order " + orderId);
        o.openPayments.clear();
        o.updateTime = Json.now();
        if (o.status == 2) {
            if (o.checkPlan != 1) throw new IllegalStateException("order " + orderId + ": the plan is not confirmed");
            o.paid = o.full;
            o.status = 3;
            s.message(o.userId, 2, "尾款支付成功", "订单" + o.orderNo + "的尾款已支付。");
            return;
        }
        if (o.status != 1) throw new IllegalStateException("order " + orderId + " is not awaiting payment");
        o.paid = o.due;
        o.status = o.catalogCode.equals("TJ") && o.referType.equals("1") ? 2 : 3;
        switch (o.referType) {
            case "3":
                sampling.feePaid(o);
                break;
            case "5":
                s.services.get(o.upgradeOfServiceId).upgradeFlag = "1";
                sampling.createServices(o);
                break;
            default:
                sampling.createServices(o);
                if (o.catalogCode.equals("HJ")) accounts.joinMembership(o);
        }
        accounts.addPoints(o);
        s.message(o.userId, 2, "订单支付成功", "订单" + o.orderNo + "（" + o.title + "）已支付。");
    }

    // ---- upgrade and plan

    Object addSaveOrderUpgrade(Call call) {
        State.Order source = ownedOrder(call.user, num(call.body, "id", -1));
        if (source.status != 3) throw new Refused("订单未完成支付");
        int productId = num(call.body, "productId", -1);
        JsonObject product = catalog.product(productId);
        JsonObject target = product == null ? null : catalog.product(num(product, "upgradeService", -1));
        if (target == null) throw new Refused("该产品不支持升级");
        State.Service service = s.services.values().stream()
                .filter(v -> v.orderId == source.id && v.productId == productId).findFirst()
                .orElseThrow(() -> new Refused("服务不存在"));
        if (service.upgradeFlag.equals("1")) throw new Refused("该服务已升级");
        for (State.Order o : s.orders.values()) {
            if (current(o).status == 1 && o.referType.equals("5") && o.upgradeOfServiceId == service.id) return priceJson(o);
        }
        State.Item paidItem = source.items.stream().filter(i -> i.id == service.itemId || i.productId == productId)
                .findFirst().orElse(source.items.get(0));
        State.Order o = new State.Order();
        o.userId = call.user.id;
        o.catalogCode = str(target, "catalogCode");
        o.teamType = call.user.teamType;
        o.referType = "5";
        o.upgradeOfServiceId = service.id;
        o.title = str(target, "productName");
        State.Item item = new State.Item();
        item.productId = num(target, "id", 0);
        item.rightsOwnerId = paidItem.rightsOwnerId;
        item.ownerName = paidItem.ownerName;
        item.ownerPhone = paidItem.ownerPhone;
        item.quantity = 1;
        item.listPrice = money(str(target, "price"));
        item.salePrice = money(str(target, "salePrice"));
        item.realPrice = item.salePrice.subtract(paidItem.realPrice).max(BigDecimal.ZERO);
        item.handsel = BigDecimal.ZERO;
        item.integral = num(target, "integral", 0);
        o.items.add(item);
        o.listTotal = item.salePrice;
        o.total = o.due = o.full = item.realPrice;
        return priceJson(store(o));
    }

    Object getOrderUpgrade(Call call) {
        State.Order o = ownedOrder(call.user, num(call.body, "id", -1));
        if (!o.referType.equals("5")) throw new Refused("升级订单不存在");
        JsonObject target = catalog.product(o.items.get(0).productId);
        return obj("orderId", String.valueOf(o.id), "productId", str(target, "id"),
                "productName", str(target, "productName"), "deptName", str(target, "deptName"),
                "jiFen", str(target, "integral"), "totalPrice", money(o.listTotal),
                "payPrice", money(o.due), "needPrice", money(o.due), "userInfo", accounts.userInfo(call.user));
    }

    /** The buyer confirms the plan of a package, which opens its balance for payment. */
    Object checkPlan(Call call) {
        State.Order o = ownedOrder(call.user, num(call.body, "orderId", -1));
        State.Service service = sampling.serviceOf(call.user, o, num(call.body, "taskId", -1), num(call.body, "productId", -1));
        if (!sampling.planIssued(service)) throw new Refused("方案尚未出具");
        o.checkPlan = 1;
        o.updateTime = Json.now();
        return sampling.serviceJson(service);
    }
}
