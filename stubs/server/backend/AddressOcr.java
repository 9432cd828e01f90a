/*
 * Stand-in for the address-recognition service (the app's BAIDUOCR base URL, setting
 * app.ocr.url; not part of the app). It takes pasted text such as
 * "张三 13800001234 北京市朝阳区建国路88号1号楼" apart by plain rules: an 11-digit mobile
 * number, a 2-4 character name standing apart from the address, and province / city / county
 * from the region table of catalog.json (county code included), or from their suffixes when the
 * county is not in the table.
 */
package backend;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class AddressOcr {

    private static final Pattern MOBILE = Pattern.compile("(?<!\\d)1[3-9]\\d{9}(?!\\d)");
    private static final Pattern LABELS = Pattern.compile(
            "(收货人|收件人|联系人|姓名|手机号码|手机号|手机|电话|所在地区|详细地址|地址)[:：]?");
    private static final Pattern PARTS = Pattern.compile(
            "^(.*?(?:省|自治区|特别行政区))?(.*?(?:市|自治州|地区|盟))?(.*?(?:区|县|市|旗))?(.*)$");
    private static final Pattern ADDRESS_WORDS = Pattern.compile("[省市区县镇乡村路街道号楼室巷弄栋单元]");
    private static final List<String> MUNICIPALITIES = List.of("北京市", "上海市", "天津市", "重庆市");

    private final List<JsonObject> regions;

    AddressOcr(Catalog catalog) {
        regions = catalog.regions();
    }

    JsonObject recognize(long logId, String text) {
        String rest = text;
        String phone = "";
        Matcher mobile = MOBILE.matcher(rest);
        if (mobile.find()) {
            phone = mobile.group();
            rest = rest.substring(0, mobile.start()) + " " + rest.substring(mobile.end());
        }
        rest = LABELS.matcher(rest).replaceAll(" ");
        String person = "";
        StringBuilder address = new StringBuilder();
        for (String token : rest.split("[\\s,，;；、|]+")) {
            if (token.isEmpty()) continue;
            if (person.isEmpty() && token.matches("\\p{IsHan}{2,4}") && !ADDRESS_WORDS.matcher(token).find()) {
                person = token;
            } else {
                address.append(token);
            }
        }
        String addr = address.toString();
        String province = "";
        String city = "";
        String county = "";
        String code = "";
        for (JsonObject region : regions) {
            if (addr.contains(Json.str(region, "county"))) {
                province = Json.str(region, "province");
                city = Json.str(region, "city");
                county = Json.str(region, "county");
                code = Json.str(region, "code");
                break;
            }
        }
        String detail;
        if (!county.isEmpty()) {
            detail = addr.substring(addr.indexOf(county) + county.length());
        } else {
            Matcher parts = PARTS.matcher(addr);
            parts.matches();
            province = parts.group(1) == null ? "" : parts.group(1);
            city = parts.group(2) == null ? "" : parts.group(2);
            county = parts.group(3) == null ? "" : parts.group(3);
            detail = parts.group(4);
            if (province.isEmpty() && MUNICIPALITIES.contains(city)) province = city;
        }
        return Json.obj("log_id", logId, "text", text, "province", province, "city", city,
                "county", county, "town", "", "detail", detail, "person", person, "phonenum", phone,
                "county_code", code);
    }
}
