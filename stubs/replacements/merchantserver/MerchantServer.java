/*
 * Replacement for the Wellaren merchant server, which can't be had here. A small HTTP server on
 * 127.0.0.1 (port 8765 by default) that answers the bill-payment and prepaid-code SDKs from the data
 * in merchant-data.json: it checks each request's signature, looks bills up, makes orders and keeps
 * them (and the card stock) in memory, and serves the logo images the data names (GET /images/NAME.png).
 * Started by the tests and by the app's start command.
 */
package merchantserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Each POST goes from handle to answer under the server's own lock. So the orders, the paid-bill
 * keys, the card stock and the order counter are read and changed by one request at a time.
 * setOrderStatus is synchronized on the same object, so it takes its turn with the requests.
 * answer gives null for an unknown path, which handle turns into 404. For a known path it reads
 * the Authorize block and RequestData, finds the merchant and compares the HMAC checksum before it
 * parses RequestData itself. A missing merchant, block or matching checksum gets code 9002, and a
 * body that fails to parse gets 9000. A prepaid-code wrap takes its cards from stock at once,
 * while a bill wrap only records the keys of the bills it settles. Either order stays PROCESSING
 * until setOrderStatus moves it: PAID marks its bills paid, and FAILURE puts its cards back. The
 * getorderinfo paths report that status, but only for an order of the caller's own merchant and of
 * the path's kind (PB or PC).
 */
public final class MerchantServer {
    public static final int DEFAULT_PORT = 8765;

    /** Envelope codes, as the SDKs read them (paycode's ServerCode, paybill's mappers). */
    public static final int OK = 0, INTERNAL_ERROR = 9000, UNAUTHORIZED = 9002, REFUSED = 9026,
            UNSUPPORTED_PAYMENT_GATEWAY = 10501;
    /** Bill query codes that QueryBillErrorMapper maps. */
    public static final int NO_UNPAID_BILL = 1807, INVALID_SERVICE_OR_PROVIDER = 1804, OFFLINE = 1811,
            NO_BILL = 1819;
    /** Order statuses (PaybillOrderStatus, OrderStatus). */
    public static final int PAID = 1, UNKNOWN = 2, FAILURE = 3, PROCESSING = 4;

    private static final Map<Integer, MerchantServer> RUNNING = new HashMap<>();
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final int port;
    private final HttpServer http;
    private final ExecutorService executor;
    private final JsonObject data;
    private final Map<String, Order> orders = new HashMap<>();
    private final Set<String> paidBills = new HashSet<>();
    private final Map<Long, Integer> stock = new HashMap<>();
    private int sequence;

    private static final class Order {
        String id, merchantId, kind;
        int status = PROCESSING;
        double total;
        final List<String> billKeys = new ArrayList<>();
        long productId;
        int quantity;
    }

    private MerchantServer(int port) throws IOException {
        try (InputStream in = MerchantServer.class.getResourceAsStream("merchant-data.json")) {
            if (in == null) throw new IOException("merchant-data.json is not on the class path");
            data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        for (JsonElement type : data.getAsJsonObject("PayCode").getAsJsonObject("PayCode").getAsJsonArray("CardTypes")) {
            for (JsonElement item : type.getAsJsonObject().getAsJsonArray("CardPriceList")) {
                stock.put(item.getAsJsonObject().get("ProductID").getAsLong(), item.getAsJsonObject().get("Quantity").getAsInt());
            }
        }
        executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "merchant-server");
            t.setDaemon(true);
            return t;
        });
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(executor);
        this.port = port;
    }

    /** Starts the server on 127.0.0.1:port; a second start on the same port returns the running one. */
    public static synchronized MerchantServer start(int port) {
        MerchantServer running = RUNNING.get(port);
        if (running != null) return running;
        try {
            MerchantServer server = new MerchantServer(port);
            server.http.start();
            RUNNING.put(port, server);
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void stop() {
        synchronized (MerchantServer.class) {
            RUNNING.remove(port, this);
        }
        http.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        start(port);
        System.out.println("Merchant server replacement listening on http://127.0.0.1:" + port + "/");
    }

    /**
     * Sets the status of an order this server made, standing for the payment gateway's report, which
     * nothing in the app sends here. Only an order still PROCESSING changes. PAID marks its bills paid;
     * FAILURE gives its cards back to the stock.
     */
    public synchronized boolean setOrderStatus(String orderId, int status) {
        Order order = orders.get(orderId);
        if (order == null || order.status != PROCESSING || status < PAID || status > PROCESSING) return false;
        order.status = status;
        if (status == PAID) paidBills.addAll(order.billKeys);
        if (status == FAILURE && order.productId != 0) stock.merge(order.productId, order.quantity, Integer::sum);
        return true;
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            String path = exchange.getRequestURI().getPath().toLowerCase(Locale.ROOT);
            if ("GET".equals(exchange.getRequestMethod()) && path.matches("/images/[a-z0-9-]+\\.png")) {
                byte[] png = image(path);
                exchange.getResponseHeaders().set("Content-Type", "image/png");
                exchange.sendResponseHeaders(200, png.length);
                try (OutputStream os = exchange.getResponseBody()) {
                    os.write(png);
                }
                return;
            }
            if (!"POST".equals(exchange.getRequestMethod())) {
                exchange.sendResponseHeaders(405, -1);
                return;
            }
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JsonObject reply;
            synchronized (this) {
                reply = answer(path, body);
            }
            if (reply == null) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            byte[] out = GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        }
    }

    /** The envelope for one signed request, or null for an unknown path. */
    private JsonObject answer(String path, String body) {
        switch (path) {
            case "/sdkapi/v2/paybill/getsettings": case "/sdkapi/v1/paybill/query":
            case "/sdkapi/v1/paybill/wrapper": case "/sdkapi/v1/paybill/getorderinfo":
            case "/sdkapi/v1/paycode/getsettings": case "/sdkapi/v1/paycode/wrapper":
            case "/sdkapi/v1/paycode/getorderinfo":
                break;
            default:
                return null;
        }
        JsonObject merchant;
        JsonObject req;
        try {
            JsonObject wrapped = JsonParser.parseString(body).getAsJsonObject();
            JsonObject authorize = wrapped.has("Authorize") && wrapped.get("Authorize").isJsonObject()
                    ? wrapped.getAsJsonObject("Authorize") : null;
            String requestData = str(wrapped, "RequestData");
            merchant = authorize == null || requestData == null ? null : merchant(str(authorize, "MerchantID"));
            if (merchant == null || !signatureMatches(merchant, requestData, str(authorize, "CheckSum"))) {
                return reply(UNAUTHORIZED, "Unauthorized", null);
            }
            req = JsonParser.parseString(requestData).getAsJsonObject();
        } catch (RuntimeException e) {
            return reply(INTERNAL_ERROR, "Malformed request", null);
        }
        boolean en = String.valueOf(str(req, "Language")).toLowerCase(Locale.ROOT).startsWith("en");
        try {
            switch (path) {
                case "/sdkapi/v2/paybill/getsettings": return reply(OK, null, data.get("Settings"));
                case "/sdkapi/v1/paybill/query": return queryBills(req, merchant, en);
                case "/sdkapi/v1/paybill/wrapper": return wrapBills(req, merchant, en);
                case "/sdkapi/v1/paycode/getsettings": return reply(OK, null, payCodeSettings());
                case "/sdkapi/v1/paycode/wrapper": return wrapPayCode(req, merchant, en);
                case "/sdkapi/v1/paybill/getorderinfo": return orderInfo(req, merchant, "PB", en);
                default: return orderInfo(req, merchant, "PC", en);
            }
        } catch (RuntimeException e) {
            return reply(INTERNAL_ERROR, "Malformed request", null);
        }
    }

    private JsonObject merchant(String merchantId) {
        for (JsonElement m : data.getAsJsonArray("Merchants")) {
            if (m.getAsJsonObject().get("MerchantID").getAsString().equals(merchantId)) return m.getAsJsonObject();
        }
        return null;
    }

    /** EncryptionService.checksum: HMAC-SHA256 keyed by secret + ":P@y00:" + merchant id, Base64. */
    static String checksum(String secretKey, String merchantId, String content) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec((secretKey + ":P@y00:" + merchantId).getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return Base64.getEncoder().encodeToString(mac.doFinal(content.getBytes(StandardCharsets.UTF_8)));
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean signatureMatches(JsonObject merchant, String requestData, String sent) {
        String expected = checksum(str(merchant, "SecretKey"), str(merchant, "MerchantID"), requestData);
        return sent != null && MessageDigest.isEqual(expected.getBytes(StandardCharsets.UTF_8), sent.getBytes(StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------- bill payment

    private JsonObject queryBills(JsonObject req, JsonObject merchant, boolean en) {
        String serviceId = str(req, "ServiceId"), providerId = str(req, "ProviderId");
        String customerId = String.valueOf(str(req, "CustomerId")).trim();
        JsonObject service = service(serviceId);
        JsonObject provider = service == null ? null : provider(service, providerId);
        if (provider == null) return reply(INVALID_SERVICE_OR_PROVIDER, null, new JsonObject());
        JsonObject customer = customer(serviceId, providerId, customerId);
        if (!provider.get("IsOnline").getAsBoolean()) {
            return reply(OFFLINE, null, queryData(service, provider, customer, customerId, new JsonArray(), merchant, en));
        }
        if (customer == null) return reply(NO_BILL, null, queryData(service, provider, null, customerId, new JsonArray(), merchant, en));
        if (customer.has("Code")) {
            JsonArray listed = customer.has("Bills") ? customer.getAsJsonArray("Bills") : new JsonArray();
            JsonObject queried = queryData(service, provider, customer, customerId, listed, merchant, en);
            // An offline answer is paid with a bill the user types in: payment rule 10
            if (customer.get("Code").getAsInt() == OFFLINE) queried.addProperty("PaymentRule", 10);
            return reply(customer.get("Code").getAsInt(), str(customer, en ? "MessageEn" : "Message"), queried);
        }
        JsonArray unpaid = new JsonArray();
        for (JsonObject bill : unpaidBills(customer)) unpaid.add(bill);
        return reply(unpaid.size() == 0 ? NO_UNPAID_BILL : OK, null,
                queryData(service, provider, customer, customerId, unpaid, merchant, en));
    }

    /** QueryBillResponse: the customer's rows, the bills filled with their names, the provider's rule. */
    private JsonObject queryData(JsonObject service, JsonObject provider, JsonObject customer, String customerId,
                                 JsonArray bills, JsonObject merchant, boolean en) {
        JsonObject display = new JsonObject();
        JsonArray rows = new JsonArray();
        String name = customer == null ? null : str(customer, "CustomerName");
        String title = customer == null ? null : str(customer, "Title");
        display.addProperty("Title", title != null ? title : name != null ? name : customerId);
        if (name != null) rows.add(row(en ? "Customer name" : "Tên khách hàng", name));
        if (customer != null && customer.has("Address")) rows.add(row(en ? "Address" : "Địa chỉ", str(customer, "Address")));
        display.add("RowDisplays", rows);

        JsonArray filled = new JsonArray();
        for (JsonElement b : bills) {
            JsonObject bill = b.getAsJsonObject().deepCopy();
            bill.remove("Paid");
            putIfAbsent(bill, "ServiceId", str(service, "ServiceId"));
            putIfAbsent(bill, "ServiceName", str(service, en ? "ServiceNameEn" : "ServiceName"));
            putIfAbsent(bill, "ProviderId", str(provider, "ProviderId"));
            putIfAbsent(bill, "ProviderName", str(provider, en ? "ProviderNameEn" : "ProviderName"));
            putIfAbsent(bill, "CustomerId", customerId);
            putIfAbsent(bill, "CustomerName", name);
            if (customer != null) putIfAbsent(bill, "Address", str(customer, "Address"));
            filled.add(bill);
        }
        JsonObject out = new JsonObject();
        out.add("BillInfoDisplay", display);
        out.add("Bills", filled);
        JsonObject rule = rule(str(provider, "ProviderId"));
        for (String key : new String[]{"PaymentRule", "FeeType", "Percent", "ConstantFee", "MinFee", "MaxFee", "ViewOptions"}) {
            if (rule.has(key)) out.add(key, rule.get(key));
        }
        out.addProperty("ShopID", String.valueOf(merchant.get("ShopID").getAsLong()));
        return out;
    }

    private JsonObject wrapBills(JsonObject req, JsonObject merchant, boolean en) {
        JsonArray sent = req.has("Bills") && req.get("Bills").isJsonArray() ? req.getAsJsonArray("Bills") : new JsonArray();
        if (sent.size() == 0) return refuse(en, "Chưa chọn hóa đơn nào.", "No bill was chosen.");
        JsonObject first = sent.get(0).getAsJsonObject();
        String serviceId = str(first, "ServiceId"), providerId = str(first, "ProviderId"), customerId = str(first, "CustomerId");
        for (JsonElement b : sent) {
            JsonObject bill = b.getAsJsonObject();
            if (!same(serviceId, str(bill, "ServiceId")) || !same(providerId, str(bill, "ProviderId"))
                    || !same(customerId, str(bill, "CustomerId"))) {
                return refuse(en, "Các hóa đơn phải cùng một khách hàng.", "The bills must belong to one customer.");
            }
        }
        JsonObject service = service(serviceId);
        JsonObject provider = service == null ? null : provider(service, providerId);
        if (provider == null) return refuse(en, "Dịch vụ hoặc nhà cung cấp không hợp lệ.", "Unknown service or provider.");
        JsonObject rule = rule(providerId);
        JsonObject customer = customer(serviceId, providerId, customerId == null ? "" : customerId.trim());
        double feeTotal = num(req, "FeeTotal"), moneyTotal = num(req, "MoneyTotal");
        if (num(req, "DiscountTotal") != 0) return refuse(en, "Không có khuyến mãi nào được áp dụng.", "No discount applies.");
        double amount = moneyTotal - feeTotal;
        double[] range = paymentRange(service, provider, null);
        List<JsonObject> chosen = new ArrayList<>();
        double fee = 0;
        int paymentRule = 10;
        boolean offline = !provider.get("IsOnline").getAsBoolean()
                || customer != null && customer.has("Code") && customer.get("Code").getAsInt() == OFFLINE;
        if (offline) {
            // An offline bill is typed in by the user: the amount is the one on that bill (the app
            // sends no totals for it), and it must lie in the provider's limits.
            amount = 0;
            for (JsonElement b : sent) amount += num(b.getAsJsonObject(), "MoneyAmount");
            if (amount <= 0 || amount < range[0] || amount > range[1]) return outOfRange(en, range);
        } else {
            if (customer == null || customer.has("Code")) return refuse(en, "Không tìm thấy hóa đơn.", "The bills were not found.");
            List<JsonObject> unpaid = unpaidBills(customer);
            for (JsonElement b : sent) {
                JsonObject found = null;
                for (JsonObject u : unpaid) if (same(str(u, "BillId"), str(b.getAsJsonObject(), "BillId"))) found = u;
                if (found == null || chosen.contains(found)) {
                    return refuse(en, "Hóa đơn không tồn tại hoặc đã được thanh toán.", "A bill does not exist or is already paid.");
                }
                chosen.add(found);
            }
            paymentRule = rule.has("PaymentRule") ? rule.get("PaymentRule").getAsInt() : 0;
            if (paymentRule == 1 && chosen.size() != unpaid.size()) {
                return refuse(en, "Phải thanh toán tất cả hóa đơn cùng lúc.", "All bills must be paid together.");
            }
            if (paymentRule == 2 && !chosen.containsAll(unpaid.subList(0, chosen.size()))) {
                return refuse(en, "Phải thanh toán các hóa đơn cũ nhất trước.", "The oldest bills must be paid first.");
            }
            if (paymentRule == 4 && chosen.size() != 1) {
                return refuse(en, "Chỉ được thanh toán một hóa đơn mỗi lần.", "Only one bill may be paid at a time.");
            }
            boolean monthly = paymentRule == 6 || paymentRule == 5 && chosen.get(0).has("IsPrepaid")
                    && chosen.get(0).get("IsPrepaid").getAsBoolean();
            if (paymentRule == 5 && !monthly) {
                // Amount typed in: bounded by the bill's payment range and the payment limits.
                range = paymentRange(service, provider, str(chosen.get(0), "PaymentRange"));
                if (amount < range[0] || amount > range[1]) return outOfRange(en, range);
            } else if (monthly) {
                // Months typed in (a prepaid bill): a whole number of months inside the bill's month range.
                JsonObject bill = chosen.get(0);
                double perMonth = num(bill, "MoneyAmount");
                double months = perMonth > 0 ? Math.round(amount / perMonth) : 0;
                int[] monthRange = bounds(str(bill, "PaymentRange"));
                if (chosen.size() != 1 || Math.abs(months * perMonth - amount) >= 0.5) return mismatch(en);
                if (months < monthRange[0] || months > monthRange[1]) {
                    return refuse(en, "Số tháng phải từ " + monthRange[0] + " đến " + monthRange[1] + ".",
                            "The number of months must be from " + monthRange[0] + " to " + monthRange[1] + ".");
                }
            } else {
                double billed = 0;
                for (JsonObject bill : chosen) billed += num(bill, "MoneyAmount");
                if (Math.abs(billed - amount) >= 0.5) return mismatch(en);
            }
            fee = fee(rule, amount, chosen);
        }
        if (Math.abs(fee - feeTotal) >= 0.5) {
            return refuse(en, "Phí thanh toán không đúng (phải là " + (long) fee + ").",
                    "The payment fee is wrong (it must be " + (long) fee + ").");
        }

        Order order = newOrder("PB", merchant, amount + fee);
        JsonArray items = new JsonArray();
        for (JsonElement b : sent) {
            JsonObject item = new JsonObject();
            item.addProperty("BillId", str(b.getAsJsonObject(), "BillId"));
            item.addProperty("CustomerId", customerId);
            items.add(item);
        }
        // Bills picked from a list (rules 1-4) are settled by paying them; an amount or a number of
        // months typed in (rules 5, 6) leaves the bill open.
        for (JsonObject bill : paymentRule >= 1 && paymentRule <= 4 ? chosen : new ArrayList<JsonObject>()) {
            order.billKeys.add(billKey(str(customer, "ServiceId"), str(customer, "ProviderId"), str(customer, "CustomerId"), str(bill, "BillId")));
        }
        String itemCode = rule.has("ItemCode") ? str(rule, "ItemCode") : "BILL-" + providerId;
        boolean gateway = !rule.has("NoGateway") || !rule.get("NoGateway").getAsBoolean();
        return reply(gateway ? OK : UNSUPPORTED_PAYMENT_GATEWAY, null, orderData(order, merchant, itemCode, items, fee));
    }

    /** The customer's bills in data order, without those paid in the data or through a paid order. */
    private List<JsonObject> unpaidBills(JsonObject customer) {
        List<JsonObject> unpaid = new ArrayList<>();
        if (!customer.has("Bills")) return unpaid;
        for (JsonElement b : customer.getAsJsonArray("Bills")) {
            JsonObject bill = b.getAsJsonObject();
            boolean paid = bill.has("Paid") && bill.get("Paid").getAsBoolean();
            String key = billKey(str(customer, "ServiceId"), str(customer, "ProviderId"), str(customer, "CustomerId"), str(bill, "BillId"));
            if (!paid && !paidBills.contains(key)) unpaid.add(bill);
        }
        return unpaid;
    }

    /** QueryBillResponse.calculateFee's rules: 1 sums the bills' fees; 2 and 3 take a percent plus a constant, clamped. */
    private static double fee(JsonObject rule, double amount, List<JsonObject> bills) {
        int type = rule.has("FeeType") ? rule.get("FeeType").getAsInt() : 0;
        if (type == 1) {
            double fee = 0;
            for (JsonObject bill : bills) fee += num(bill, "PaymentFee");
            return fee;
        }
        if (type == 2 || type == 3) {
            double fee = Math.ceil(amount * num(rule, "Percent") + num(rule, "ConstantFee"));
            return Math.min(Math.max(fee, num(rule, "MinFee")), num(rule, "MaxFee"));
        }
        return 0;
    }

    /** The payment limits of root, service and provider (the narrowest wins), narrowed by a "min-max" range. */
    private double[] paymentRange(JsonObject service, JsonObject provider, String range) {
        double[] limits = {0, Double.MAX_VALUE};
        JsonObject root = data.getAsJsonObject("Settings").getAsJsonObject("PayBill");
        for (JsonObject owner : new JsonObject[]{root, service, provider}) {
            JsonObject payment = owner.has("Payment") ? owner.getAsJsonObject("Payment") : new JsonObject();
            if (payment.has("MinBankPayment")) limits[0] = Math.max(limits[0], num(payment, "MinBankPayment"));
            if (payment.has("MaxBankPayment")) limits[1] = Math.min(limits[1], num(payment, "MaxBankPayment"));
        }
        if (range != null) {
            int[] b = bounds(range);
            limits[0] = Math.max(limits[0], b[0]);
            limits[1] = Math.min(limits[1], b[1]);
        }
        return limits;
    }

    private static int[] bounds(String range) {
        try {
            String[] parts = range.split("-");
            return new int[]{Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim())};
        } catch (RuntimeException e) {
            return new int[]{0, 0};
        }
    }

    /** The logo host: each /images/NAME.png is a plain tile in a colour of its own, drawn from NAME. */
    private static byte[] image(String path) throws IOException {
        java.awt.image.BufferedImage tile = new java.awt.image.BufferedImage(48, 48, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = tile.createGraphics();
        g.setColor(new java.awt.Color(path.hashCode() & 0xFFFFFF));
        g.fillRect(0, 0, 48, 48);
        g.dispose();
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(tile, "png", out);
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- prepaid codes

    /** PayCodeInfo with each card value's current stock. */
    private JsonObject payCodeSettings() {
        JsonObject info = data.getAsJsonObject("PayCode").deepCopy();
        for (JsonElement type : info.getAsJsonObject("PayCode").getAsJsonArray("CardTypes")) {
            for (JsonElement item : type.getAsJsonObject().getAsJsonArray("CardPriceList")) {
                JsonObject value = item.getAsJsonObject();
                value.addProperty("Quantity", stock.get(value.get("ProductID").getAsLong()));
            }
        }
        return info;
    }

    private JsonObject wrapPayCode(JsonObject req, JsonObject merchant, boolean en) {
        JsonObject type = null;
        for (JsonElement t : data.getAsJsonObject("PayCode").getAsJsonObject("PayCode").getAsJsonArray("CardTypes")) {
            if (same(str(t.getAsJsonObject(), "CardTypeCode"), str(req, "CardTypeCode"))) type = t.getAsJsonObject();
        }
        if (type == null) return refuse(en, "Nhà cung cấp không tồn tại.", "Unknown supplier.");
        JsonObject wanted = req.has("ValueInfo") && req.get("ValueInfo").isJsonObject() ? req.getAsJsonObject("ValueInfo") : new JsonObject();
        JsonObject value = null;
        for (JsonElement v : type.getAsJsonArray("CardPriceList")) {
            if (wanted.has("ProductID") && v.getAsJsonObject().get("ProductID").getAsLong() == wanted.get("ProductID").getAsLong()) {
                value = v.getAsJsonObject();
            }
        }
        if (value == null) return refuse(en, "Mệnh giá không tồn tại.", "Unknown card value.");
        int quantity = wanted.has("Quantity") ? wanted.get("Quantity").getAsInt() : 0;
        if (quantity < 1) return refuse(en, "Số lượng không hợp lệ.", "Invalid quantity.");
        String email = str(req, "Email");
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return refuse(en, "Email không hợp lệ.", "Invalid e-mail address.");
        }
        if (!"2".equals(str(req, "ReceiveType"))) return refuse(en, "Hình thức nhận mã không hỗ trợ.", "Unsupported delivery.");
        long productId = value.get("ProductID").getAsLong();
        int left = stock.get(productId);
        if (quantity > left) {
            return left == 0 ? refuse(en, "Mệnh giá này đã hết hàng.", "This card value is out of stock.")
                    : refuse(en, "Chỉ còn " + left + " thẻ.", "Only " + left + " cards left.");
        }
        stock.put(productId, left - quantity);
        double price = value.has("DiscountedPrice") ? num(value, "DiscountedPrice") : Double.parseDouble(str(value, "Price"));
        Order order = newOrder("PC", merchant, price * quantity);
        order.productId = productId;
        order.quantity = quantity;
        JsonObject item = new JsonObject();
        item.addProperty("CardTypeCode", str(type, "CardTypeCode"));
        item.addProperty("ProductID", productId);
        item.addProperty("Price", price);
        item.addProperty("Quantity", quantity);
        item.addProperty("Email", email);
        JsonArray items = new JsonArray();
        items.add(item);
        boolean gateway = !type.has("NoGateway") || !type.get("NoGateway").getAsBoolean();
        return reply(gateway ? OK : UNSUPPORTED_PAYMENT_GATEWAY, null,
                orderData(order, merchant, str(type, "CardTypeCode") + "-" + productId, items, 0));
    }

    // ---------------------------------------------------------------- orders

    private Order newOrder(String kind, JsonObject merchant, double total) {
        Order order = new Order();
        order.kind = kind;
        order.id = kind + String.format(Locale.ROOT, "%08d", ++sequence);
        order.merchantId = str(merchant, "MerchantID");
        order.total = total;
        orders.put(order.id, order);
        return order;
    }

    /** PaybillWrapper / WrapperPaycodeResponse: the order, its info and that info's checksum. */
    private static JsonObject orderData(Order order, JsonObject merchant, String itemCode, JsonArray items, double fee) {
        long shopId = merchant.get("ShopID").getAsLong();
        JsonObject info = new JsonObject();
        info.addProperty("OrderNo", order.id);
        info.addProperty("ShopID", shopId);
        info.add("Items", items);
        info.addProperty("Fee", fee);
        info.addProperty("TotalAmount", order.total);
        String orderInfo = GSON.toJson(info);
        JsonObject out = new JsonObject();
        out.addProperty("OrderID", order.id);
        out.addProperty("ShopID", shopId);
        out.addProperty("OrderInfo", orderInfo);
        out.addProperty("CheckSum", checksum(str(merchant, "SecretKey"), order.merchantId, orderInfo));
        out.addProperty("ItemCode", itemCode);
        out.addProperty("TotalAmount", order.total);
        return out;
    }

    private JsonObject orderInfo(JsonObject req, JsonObject merchant, String kind, boolean en) {
        Order order = orders.get(String.valueOf(str(req, "OrderID")));
        if (order == null || !order.kind.equals(kind) || !order.merchantId.equals(str(merchant, "MerchantID"))) {
            return refuse(en, "Không tìm thấy đơn hàng.", "The order was not found.");
        }
        JsonObject out = new JsonObject();
        out.addProperty("Status", String.valueOf(order.status));
        out.addProperty("OrderId", order.id);
        out.addProperty("OrderCash", order.total);
        return reply(OK, null, out);
    }

    // ---------------------------------------------------------------- data and JSON helpers

    private JsonObject service(String serviceId) {
        for (JsonElement s : data.getAsJsonObject("Settings").getAsJsonObject("PayBill").getAsJsonArray("Services")) {
            if (same(str(s.getAsJsonObject(), "ServiceId"), serviceId)) return s.getAsJsonObject();
        }
        return null;
    }

    private static JsonObject provider(JsonObject service, String providerId) {
        for (JsonElement p : service.getAsJsonArray("Providers")) {
            if (same(str(p.getAsJsonObject(), "ProviderId"), providerId)) return p.getAsJsonObject();
        }
        return null;
    }

    private JsonObject rule(String providerId) {
        JsonObject rules = data.getAsJsonObject("Rules");
        return rules.has(providerId) ? rules.getAsJsonObject(providerId) : new JsonObject();
    }

    private JsonObject customer(String serviceId, String providerId, String customerId) {
        for (JsonElement c : data.getAsJsonArray("Customers")) {
            JsonObject customer = c.getAsJsonObject();
            if (same(str(customer, "ServiceId"), serviceId) && same(str(customer, "ProviderId"), providerId)
                    && str(customer, "CustomerId").equalsIgnoreCase(customerId)) {
                return customer;
            }
        }
        return null;
    }

    private static String billKey(String serviceId, String providerId, String customerId, String billId) {
        return serviceId + "/" + providerId + "/" + customerId + "/" + billId;
    }

    private static JsonObject row(String title, String value) {
        JsonObject row = new JsonObject();
        row.addProperty("Title", title);
        row.addProperty("Value", value);
        return row;
    }

    private static JsonObject reply(int code, String message, JsonElement data) {
        JsonObject out = new JsonObject();
        out.addProperty("Code", code);
        out.addProperty("Message", message);
        if (data != null) out.add("Data", data);
        return out;
    }

    private static JsonObject refuse(boolean en, String vi, String english) {
        return reply(REFUSED, en ? english : vi, null);
    }

    private static JsonObject mismatch(boolean en) {
        return refuse(en, "Số tiền không khớp với hóa đơn.", "The amount does not match the bills.");
    }

    private static JsonObject outOfRange(boolean en, double[] range) {
        return refuse(en, "Số tiền phải từ " + (long) range[0] + " đến " + (long) range[1] + ".",
                "The amount must be from " + (long) range[0] + " to " + (long) range[1] + ".");
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private static double num(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsDouble() : 0;
    }

    private static boolean same(String a, String b) {
        return a != null && a.equalsIgnoreCase(b);
    }

    private static void putIfAbsent(JsonObject o, String key, String value) {
        if (!o.has(key) && value != null) o.addProperty(key, value);
    }
}
