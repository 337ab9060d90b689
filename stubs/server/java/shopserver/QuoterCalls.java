// Stand-in for the shop server: the fibre quoter and the gas regulator selectors.
package shopserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Fibre quoter (fibre.json): getFibreCableTypes, getFibreConnectorTypes, getFibreModes,
 * getFibreCoreCounts, getFibrePriceEstimate. Gas regulator selectors (gasregulators.json): the
 * lists of one selector (selectorCode and selectorName), the Gas Guard's own lists, and the four
 * quote requests createApplianceRfqGasTypeCode, createGasGuardRfq, createLpgFirstStageRfq,
 * createLpgSecondStageRfq. A request is checked against the selector's lists and kept as a quote
 * of the signed-in account in orders.json's "orders" ({"messages":[]}), or refused with
 * {"messages":[why]}.
 */
public final class QuoterCalls {

    private QuoterCalls() {
    }

    public static void register(ShopServer server) {
        server.register("getFibreCableTypes", request -> fibreList(request, "cableTypes", "code", "description"));
        server.register("getFibreConnectorTypes", request -> fibreList(request, "connectorTypes", "code"));
        server.register("getFibreModes", request -> fibreList(request, "modes", "code", "description"));
        server.register("getFibreCoreCounts", request -> fibreList(request, "coreCounts", "code"));
        server.register("getFibrePriceEstimate", QuoterCalls::getFibrePriceEstimate);

        server.register("getGasRegulatorGasTypes", request -> selectorList(request, "gasTypes", "gasRegGasTypes"));
        server.register("getGasRegulatorInletGasPressure", request -> selectorList(request, "inletPressureUnits", "gasPressureUnits"));
        server.register("getGasRegulatorOutletGasPressure", request -> selectorList(request, "outletPressureUnits", "gasPressureUnits"));
        server.register("getGasRegulatorGasFlowUnits", request -> selectorList(request, "gasFlowUnits", "gasRegulatorGasFlowUnits"));
        server.register("getGasRegulatorPipeSizes", request -> selectorList(request, "pipeSizes", "gasRegulatorGasPipeSizes"));
        server.register("getGasRegulatorTypes", request -> selectorList(request, "regulatorTypes", "gasRegulatorTypes"));
        server.register("getGasRegulatorGasPressureReadings", request -> selectorList(request, "pressureReadings", "gasPressureReadings"));
        server.register("getGasGuardPowerSupply", request -> gasGuardList(request, "powerSupplyVoltages", "gasGuardPowerSupplyVoltages"));
        server.register("getGasGuardFireServiceVoltages", request -> gasGuardList(request, "fireServiceVoltages", "gasGuardFireServiceVoltages"));
        server.register("getGasGuardGasCheckSupplyStages", request -> gasGuardList(request, "supplyStages", "supplyStages"));
        server.register("getGasGuardApplications", request -> gasGuardList(request, "applications", "gasGuardApplications"));

        server.register("createApplianceRfqGasTypeCode", request -> rfq(request,
                () -> regulator(request, "NGAPPLIANCE", false, "maxInletPressure", "normalInletPressure", "outletPressure")));
        server.register("createLpgSecondStageRfq", request -> rfq(request,
                () -> regulator(request, "NGLPGSTAGE2", true, "maxInPressure", "normalInPressure", "outPressure")));
        server.register("createGasGuardRfq", request -> rfq(request, () -> gasGuard(request)));
        server.register("createLpgFirstStageRfq", request -> rfq(request, () -> lpgFirstStage(request)));
    }

    /*
    Fibre quoter
     */

    /**
     * {"list": [...]}: the elements of fibre.json's list with just these keys (a plain text
     * element becomes {"code": text}).
     */
    private static Object fibreList(Request request, String name, String... keys) throws Exception {
        JSONArray all = request.data().object("fibre").getJSONArray(name);
        JSONArray list = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject element = all.optJSONObject(i);
            list.put(element == null ? Json.object("code", all.get(i).toString()) : Json.pick(element, keys));
        }
        return Json.object("list", list);
    }

    /**
     * The price of a pre-terminated cable from fibre.json's rates, as {"message":"", "price",
     * "curr"}; {"message": why} for an unknown code or a combination that can't be made.
     */
    static Object getFibrePriceEstimate(Request request) throws Exception {
        JSONObject fibre = request.data().object("fibre");
        if (!Json.same(request.param("estimateType"), Json.text(fibre, "estimateType"))) {
            throw new IllegalArgumentException("Unknown estimate type " + request.param("estimateType"));
        }
        JSONObject cable = known(fibre, "cableTypes", request.param("cableCode"), "cable type");
        JSONObject endA = known(fibre, "connectorTypes", request.param("connACode"), "connector");
        JSONObject endB = known(fibre, "connectorTypes", request.param("connBCode"), "connector");
        JSONObject mode = known(fibre, "modes", request.param("modeCode"), "fibre mode");
        String cores = request.param("coresCode").trim();
        if (!Json.contains(fibre.getJSONArray("coreCounts"), cores)) {
            throw new IllegalArgumentException("Unknown core count " + cores);
        }
        if (!Json.contains(cable.getJSONArray("coreCounts"), cores)) {
            throw new IllegalArgumentException(Json.text(cable, "description") + " cable is not made with " + cores + " cores");
        }
        for (JSONObject end : new JSONObject[]{endA, endB}) {
            if (!Json.contains(end.getJSONArray("modes"), Json.text(mode, "code"))) {
                throw new IllegalArgumentException(Json.text(end, "code") + " connectors don't suit " + Json.text(mode, "code") + " fibre");
            }
        }
        int oversleeve = ends(request.param("oversleeve"), "Oversleeve");
        int pulling = ends(request.param("pulling"), "Pulling");
        double length = number(request.param("length"));
        if (!(length > 0)) {
            throw new IllegalArgumentException("Please enter the length in metres");
        }
        if (length > fibre.getDouble("maxLength")) {
            throw new IllegalArgumentException("Lengths over " + Json.text(fibre, "maxLength") + " m are quoted on request");
        }

        int coreCount = Integer.parseInt(cores);
        double price = length * (cable.getDouble("metreRate") + cable.getDouble("coreMetreRate") * coreCount) * mode.getDouble("factor")
                + coreCount * (endA.getDouble("price") + endB.getDouble("price"))
                + oversleeve * fibre.getDouble("oversleeveEnd") + pulling * fibre.getDouble("pullingEnd");
        JSONObject reply = Json.message("");
        reply.put("price", String.format(Locale.ROOT, "%.2f", price));
        reply.put("curr", Json.text(fibre, "curr"));
        return reply;
    }

    private static JSONObject known(JSONObject fibre, String list, String code, String what) throws Exception {
        JSONObject element = Json.find(fibre.getJSONArray(list), "code", code);
        if (element == null) {
            throw new IllegalArgumentException("Unknown " + what + " " + code);
        }
        return element;
    }

    /**
     * Oversleeve or pulling ends: 0, 1 or 2.
     */
    private static int ends(String text, String what) {
        switch (text.trim()) {
            case "0": return 0;
            case "1": return 1;
            case "2": return 2;
            default: throw new IllegalArgumentException(what + " ends must be 0, 1 or 2");
        }
    }

    /*
    Gas regulator selectors: lists
     */

    private static Object selectorList(Request request, String list, String replyKey) throws Exception {
        JSONObject selector = selector(request.data().object("gasregulators"), request.param("selectorCode"));
        if (!Json.same(request.param("selectorName"), Json.text(selector, "name"))) {
            throw new IllegalArgumentException("Unknown gas regulator selector " + request.param("selectorName"));
        }
        JSONArray values = selector.optJSONArray(list);
        if (values == null) {
            throw new IllegalArgumentException("The " + Json.text(selector, "name") + " has no such list");
        }
        return Json.object(replyKey, Json.copy(values));
    }

    private static Object gasGuardList(Request request, String list, String replyKey) throws Exception {
        return Json.object(replyKey, Json.copy(request.data().object("gasregulators").getJSONObject("gasGuard").getJSONArray(list)));
    }

    private static JSONObject selector(JSONObject gas, String code) throws Exception {
        JSONObject selector = Json.find(gas.getJSONArray("selectors"), "code", code);
        if (selector == null) {
            throw new IllegalArgumentException("Unknown gas regulator selector " + code);
        }
        return selector;
    }

    /*
    Gas regulator selectors: quote requests
     */

    /**
     * Checks a request and gives its quote line (an OrderCalls.line), or refuses with an
     * IllegalArgumentException.
     */
    private interface Line {
        JSONObject make() throws Exception;
    }

    /**
     * Keeps the request as a quote of the signed-in account: {"messages":[]}; else
     * {"messages":[why]}.
     */
    private static Object rfq(Request request, Line line) throws Exception {
        JSONArray messages = new JSONArray();
        JSONObject account = request.account();
        if (account == null) {
            messages.put("Please sign in to request a quote");
        } else {
            try {
                OrderCalls.newQuote(request, account, new JSONArray().put(line.make()));
            } catch (IllegalArgumentException e) {
                messages.put(e.getMessage());
            }
        }
        return Json.object("messages", messages);
    }

    /**
     * The appliance and second stage regulators: (regulator type,) gas type, maximum and normal
     * inlet and outlet pressures (amount and unit; max >= normal > outlet), capacity, optional pipe
     * size, number required.
     */
    private static JSONObject regulator(Request request, String code, boolean typed, String maxInlet, String normalInlet, String outlet) throws Exception {
        JSONObject gas = request.data().object("gasregulators");
        JSONObject selector = selector(gas, code);
        String type = typed ? oneOf(request, "gasRegType", selector.getJSONArray("regulatorTypes"), "regulator type") : "";
        String gasType = oneOf(request, "gasTypeCode", selector.getJSONArray("gasTypes"), "gas type");
        oneOf(request, "gasTypeDescription", selector.getJSONArray("gasTypes"), "gas type");
        double max = kpa(request, gas, selector, maxInlet, "inletPressureUnits", "maximum inlet pressure");
        double normal = kpa(request, gas, selector, normalInlet, "inletPressureUnits", "normal inlet pressure");
        double out = kpa(request, gas, selector, outlet, "outletPressureUnits", "outlet pressure");
        if (normal > max) {
            throw new IllegalArgumentException("The normal inlet pressure can't be above the maximum inlet pressure");
        }
        if (out >= normal) {
            throw new IllegalArgumentException("The outlet pressure must be below the normal inlet pressure");
        }
        amount(request, "capacityAmount", "capacity");
        String capacityUnit = oneOf(request, "capacityFlowRate", selector.getJSONArray("gasFlowUnits"), "capacity unit");
        String pipe = request.param("pipeSize").trim().isEmpty() ? "" : oneOf(request, "pipeSize", selector.getJSONArray("pipeSizes"), "pipe size");
        int quantity = count(request, "numberRequired", "number required");
        return line(selector, quantity, type, gasType,
                "max inlet " + pressure(request, maxInlet), "normal inlet " + pressure(request, normalInlet), "outlet " + pressure(request, outlet),
                "capacity " + request.param("capacityAmount").trim() + " " + capacityUnit, pipe.isEmpty() ? "" : "pipe " + pipe);
    }

    /**
     * The Gas Guard: each choice from its lists; the leak detector and stop button counts are
     * needed when their answer is Yes and must be 0 when it is No.
     */
    private static JSONObject gasGuard(Request request) throws Exception {
        JSONObject gas = request.data().object("gasregulators");
        JSONObject selector = selector(gas, "GASGUARD");
        JSONObject guard = gas.getJSONObject("gasGuard");
        JSONArray yesNo = new JSONArray().put("Yes").put("No");
        String application = oneOf(request, "application", guard.getJSONArray("applications"), "application");
        String gasType = oneOf(request, "gasTypeCode", selector.getJSONArray("gasTypes"), "gas type");
        oneOf(request, "gasTypeDescription", selector.getJSONArray("gasTypes"), "gas type");
        double max = kpa(request, gas, selector, "maxGasPressure", "inletPressureUnits", "maximum gas pressure");
        double normal = kpa(request, gas, selector, "normalGasPressure", "inletPressureUnits", "normal gas pressure");
        if (normal > max) {
            throw new IllegalArgumentException("The normal gas pressure can't be above the maximum gas pressure");
        }
        amount(request, "gasFlowAmount", "gas flow");
        String flowUnit = oneOf(request, "gasFlowUnit", selector.getJSONArray("gasFlowUnits"), "gas flow unit");
        String pipe = oneOf(request, "pipeDiameter", selector.getJSONArray("pipeSizes"), "pipe diameter");
        String power = oneOf(request, "powerSupply", guard.getJSONArray("powerSupplyVoltages"), "power supply");
        String fireService = request.param("fireServiceVoltage").trim().isEmpty() ? ""
                : oneOf(request, "fireServiceVoltage", guard.getJSONArray("fireServiceVoltages"), "fire service voltage");
        String valve = oneOf(request, "voltageFreeValvePosition", yesNo, "valve position");
        String stage = oneOf(request, "gasGuardGasCheckSupplyStage", guard.getJSONArray("supplyStages"), "gas check supply type");
        String stop = oneOf(request, "remoteEmergencyStop", yesNo, "stop button and label answer");
        String leak = oneOf(request, "gasLeakDetector", yesNo, "gas leak detector answer");
        int leaks = wanted(request, leak, "gasLeakDetectorsRequired", "gas leak detectors");
        int stops = wanted(request, stop, "emergencyStopButtonsRequired", "emergency stop buttons");
        int checks = count(request, "gasGuardGasChecksRequired", "number of Gas Guards or Gas Checks");
        return line(selector, checks, application, gasType,
                "max " + pressure(request, "maxGasPressure"), "normal " + pressure(request, "normalGasPressure"),
                "flow " + request.param("gasFlowAmount").trim() + " " + flowUnit, "pipe " + pipe, "power " + power,
                fireService.isEmpty() ? "" : "fire service " + fireService, "voltage free valve position " + valve, stage,
                "stop buttons " + stops, "gas leak detectors " + leaks);
    }

    /**
     * The LPG first stage: tank or cylinder (gastankcylinders.json), regulator type, outlet
     * pressure, capacity (capacityAmount) and its unit (flowRate).
     */
    private static JSONObject lpgFirstStage(Request request) throws Exception {
        JSONObject selector = selector(request.data().object("gasregulators"), "LPGSTAGE1");
        String tank = oneOf(request, "tankCylinder", request.data().object("gastankcylinders").getJSONArray("gasTankCylinders"), "tank or cylinder");
        String type = oneOf(request, "regulatorType", selector.getJSONArray("regulatorTypes"), "regulator type");
        String outlet = oneOf(request, "outletPressure", selector.getJSONArray("pressureReadings"), "outlet pressure");
        amount(request, "capacityAmount", "capacity");
        String unit = oneOf(request, "flowRate", selector.getJSONArray("gasFlowUnits"), "capacity unit");
        return line(selector, 1, type, tank, "outlet " + outlet, "capacity " + request.param("capacityAmount").trim() + " " + unit);
    }

    /**
     * The option of the list that the parameter names (any case); refuses anything else.
     */
    private static String oneOf(Request request, String param, JSONArray options, String what) {
        String value = request.param(param).trim();
        for (int i = 0; i < options.length(); i++) {
            if (Json.same(value, options.optString(i))) {
                return options.optString(i);
            }
        }
        throw new IllegalArgumentException(value.isEmpty() ? "Please choose the " + what : value + " is not a " + what + " of this selector");
    }

    private static double amount(Request request, String param, String what) {
        double value = number(request.param(param));
        if (!(value > 0)) {
            throw new IllegalArgumentException("Please enter the " + what + " as a number");
        }
        return value;
    }

    private static int count(Request request, String param, String what) {
        try {
            int value = Integer.parseInt(request.param(param).trim());
            if (value > 0) {
                return value;
            }
        } catch (NumberFormatException e) {
            // refused below
        }
        throw new IllegalArgumentException("Please enter the " + what + " as a whole number");
    }

    /**
     * A count that is asked for only when its answer is Yes (else it must be 0).
     */
    private static int wanted(Request request, String answer, String param, String what) {
        if ("Yes".equals(answer)) {
            return count(request, param, "number of " + what);
        }
        if (!request.param(param).trim().equals("0")) {
            throw new IllegalArgumentException("No " + what + " can be counted when none is wanted");
        }
        return 0;
    }

    /**
     * The pressure <prefix>Amount in unit <prefix>Unit (one of the selector's units), in kPa.
     */
    private static double kpa(Request request, JSONObject gas, JSONObject selector, String prefix, String units, String what) throws Exception {
        double amount = amount(request, prefix + "Amount", what);
        String unit = oneOf(request, prefix + "Unit", selector.getJSONArray(units), what + " unit");
        return amount * gas.getJSONObject("pressureUnitsKpa").getDouble(unit);
    }

    private static String pressure(Request request, String prefix) {
        return request.param(prefix + "Amount").trim() + " " + request.param(prefix + "Unit").trim();
    }

    private static JSONObject line(JSONObject selector, int quantity, String... details) throws Exception {
        List<String> parts = new ArrayList<>();
        for (String detail : details) {
            if (!detail.isEmpty()) {
                parts.add(detail);
            }
        }
        return OrderCalls.line(0, Json.text(selector, "code"), Json.text(selector, "name") + ": " + String.join(", ", parts),
                String.valueOf(quantity), "EA", "Each", "0.00", "", "");
    }

    private static double number(String text) {
        try {
            double value = Double.parseDouble(text.trim());
            return Double.isInfinite(value) ? Double.NaN : value;
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }
}
