// Stand-in for the cloud account and device server that the cloud client SDK talks to: it holds
// accounts, devices, shares, channel abilities, records, alarm messages and push ids in memory
// and answers each REST method with {"code":..., "data":...} computed from the request.
package com.cloud.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

public class CloudServer {
    public static final int OK = 20000, CODE_TOO_OFTEN = 2026, NO_ACCOUNT = 23001, ACCOUNT_EXISTS = 23002,
            WRONG_PASSWORD = 23005, WRONG_CODE = 23020, NO_CODE = 23021, BAD_REQUEST = 23100,
            NO_DEVICE = 30001, TOKEN_INVALID = 40004, LOGIN_BY_OTHER = 40005;
    /** bindDevice: the device is already bound to this account, or to another one. */
    public static final int BOUND_BY_SELF = 30002, BOUND_BY_OTHER = 30003;

    public static class Account {
        public String name, password, country, email, phone, uid, secureCode;
        public double latitude, longitude;
        public String pushId;
        /** An account of the open platform (made for third-party access): it cannot be cancelled here. */
        public boolean openPlatformUser;
    }

    public static class Device {
        public String sn, name, owner, user = "admin", ability = "", password = "", cryptKey = "";
        public int channels = 1, platform = 2, deviceType, strategy;
        public String softVersion = "", softBuild = "", upgradeVersion = "", upgradeBuild = "", upgradeUrl = "";
        public String upgradeStatus = "idle";
        public int upgradePercent;
        public final Set<String> sharedTo = new HashSet<>();
        public final List<String> aps = new ArrayList<>();
        public final Map<Integer, Map<String, Boolean>> alarmTypes = new HashMap<>();
        /** Time zone (index into the app's zone list), summer time and its span "MM-dd HH:mm", PIR motion detection. */
        public int areaIndex;
        public boolean summerTime, motionDetect;
        public String beginSumTime = "03-01 02:00", endSumTime = "11-01 02:00";
        /** A chime's volume (0 silent .. 100), the tone a doorbell's chimes play, the chimes (serials) a doorbell rings. */
        public int ringVolume = 80, ringSound;
        public final List<String> rings = new ArrayList<>();
        /** What the offered upgrade brings, Base64 text. */
        public String upgradeDescription = "";
    }

    /** How many accounts one device can be shared with. */
    public static final int MAX_SHARES = 6;

    /** Where a record is kept: the public cloud, the private cloud, or the device's own disk. */
    public static final int PUBLIC_CLOUD = 0, PRIVATE_CLOUD = 1, DEVICE_LOCAL = 2;

    public static class Record {
        public long id, start, end, size;
        public String sn, type;
        public int channel, source;
    }

    public static class Alarm {
        public long id, time;
        public String sn, type, channel;
        public boolean ap;
    }

    private static CloudServer server = new CloudServer();
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Set<String> replaced = new HashSet<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, Long> codeTimes = new HashMap<>();
    private final Map<String, Device> devices = new HashMap<>();
    private final List<Record> records = new ArrayList<>();
    private final List<Alarm> alarms = new ArrayList<>();
    private final Set<String> paidStorage = new HashSet<>();
    private int pushIdReports;
    private long nextId = 1;

    public static CloudServer get() {
        return server;
    }

    /** A fresh server with no data. */
    public static CloudServer reset() {
        server = new CloudServer();
        return server;
    }

    public synchronized Account addAccount(String name, String password) {
        Account a = new Account();
        a.name = name;
        a.password = password;
        a.uid = String.valueOf(100000 + accounts.size());
        a.secureCode = UUID.randomUUID().toString().replace("-", "");
        if (name.contains("@")) a.email = name; else a.phone = name;
        accounts.put(name.toLowerCase(), a);
        return a;
    }

    public synchronized Account account(String name) {
        return name == null ? null : accounts.get(name.toLowerCase());
    }

    public synchronized Device addDevice(String owner, String sn, String name, int channels) {
        Device d = new Device();
        d.sn = sn;
        d.name = name;
        d.owner = owner.toLowerCase();
        d.channels = channels;
        devices.put(sn, d);
        return d;
    }

    public synchronized Device device(String sn) {
        return devices.get(sn);
    }

    public synchronized Record addRecord(String sn, int channel, int source, String type, long start, long end) {
        Record r = new Record();
        r.id = nextId++;
        r.sn = sn;
        r.channel = channel;
        r.source = source;
        r.type = type;
        r.start = start;
        r.end = end;
        r.size = (end - start) * 64;
        records.add(r);
        return r;
    }

    public synchronized Alarm addAlarm(String sn, String channel, String type, long time, boolean ap) {
        Alarm m = new Alarm();
        m.id = nextId++;
        m.sn = sn;
        m.channel = channel;
        m.type = type;
        m.time = time;
        m.ap = ap;
        alarms.add(m);
        return m;
    }

    /** Marks the cloud-storage package of a channel as bought; all others answer unpaid. */
    public synchronized void setStoragePaid(String sn, int channel) {
        paidStorage.add(sn + "#" + channel);
    }

    /** The code mailed (here: kept) for an account by the last sendValidCode. */
    public synchronized String lastValidCode(String account) {
        return codes.get(account.toLowerCase());
    }

    public synchronized int getPushIdReports() {
        return pushIdReports;
    }

    public synchronized int recordCount() {
        return records.size();
    }

    public synchronized int alarmCount() {
        return alarms.size();
    }

    /** Answers one REST call made with the session token. */
    public synchronized JSONObject handle(String token, String method, JSONObject p) {
        JSONObject reply = new JSONObject();
        try {
            Object data = dispatch(token, method, p == null ? new JSONObject() : p);
            reply.put("code", OK);
            if (data != null) reply.put("data", data);
        } catch (Refused e) {
            putQuietly(reply, "code", e.code);
        } catch (Exception e) {
            putQuietly(reply, "code", BAD_REQUEST);
        }
        return reply;
    }

    private static class Refused extends RuntimeException {
        final int code;

        Refused(int code) {
            this.code = code;
        }
    }

    private static void putQuietly(JSONObject o, String k, int v) {
        try {
            o.put(k, v);
        } catch (Exception ignored) {
        }
    }

    private Account session(String token) {
        if (token != null && tokens.containsKey(token)) return accounts.get(tokens.get(token));
        throw new Refused(token != null && replaced.contains(token) ? LOGIN_BY_OTHER : TOKEN_INVALID);
    }

    private Account known(String name) {
        Account a = account(name);
        if (a == null) throw new Refused(NO_ACCOUNT);
        return a;
    }

    private void checkCode(String account, String code) {
        String sent = codes.get(account.toLowerCase());
        if (sent == null) throw new Refused(NO_CODE);
        if (!sent.equals(code)) throw new Refused(WRONG_CODE);
        codes.remove(account.toLowerCase());
    }

    private Device owned(Account a, String sn) {
        Device d = devices.get(sn);
        if (d == null || !(d.owner.equals(a.name.toLowerCase()) || d.sharedTo.contains(a.name.toLowerCase())))
            throw new Refused(NO_DEVICE);
        return d;
    }

    /** A device the account owns (not one only shared with it). */
    private Device mine(Account a, String sn) {
        Device d = devices.get(sn);
        if (d == null || !d.owner.equals(a.name.toLowerCase())) throw new Refused(NO_DEVICE);
        return d;
    }

    private Object dispatch(String token, String method, JSONObject p) throws Exception {
        switch (method) {
            case "sendValidCode": {
                String key = p.getString("account").toLowerCase();
                Long last = codeTimes.get(key);
                if (last != null && System.currentTimeMillis() - last < 60000) throw new Refused(CODE_TOO_OFTEN);
                codeTimes.put(key, System.currentTimeMillis());
                codes.put(key, String.format("%06d", new Random().nextInt(1000000)));
                return null;
            }
            case "requestDevicePasswordReset": {
                // A device's password-reset QR code carries "serial,request code" (no session
                // needed); the security code for that device is kept like a mailed one, under
                // "reset:" and the serial (see lastValidCode).
                String[] qr = p.getString("qrCode").split(",", -1);
                if (qr.length != 2 || qr[0].trim().isEmpty() || qr[1].trim().isEmpty()) throw new Refused(BAD_REQUEST);
                codes.put("reset:" + qr[0].trim().toLowerCase(), String.format("%06d", new Random().nextInt(1000000)));
                return null;
            }
            case "verifyValidCode": {
                String key = p.getString("account").toLowerCase();
                String sent = codes.get(key);
                if (sent == null) throw new Refused(NO_CODE);
                if (!sent.equals(p.getString("code"))) throw new Refused(WRONG_CODE);
                return null;
            }
            case "register": {
                String name = p.getString("account");
                if (account(name) != null) throw new Refused(ACCOUNT_EXISTS);
                checkCode(name, p.getString("code"));
                addAccount(name, p.getString("password")).country = p.optString("country");
                return null;
            }
            case "resetPassword": {
                Account a = known(p.getString("account"));
                checkCode(a.name, p.getString("code"));
                a.password = p.getString("password");
                return null;
            }
            case "login": {
                Account a = known(p.getString("account"));
                if (!a.password.equals(p.getString("password"))) throw new Refused(WRONG_PASSWORD);
                for (Iterator<Map.Entry<String, String>> it = tokens.entrySet().iterator(); it.hasNext(); ) {
                    Map.Entry<String, String> e = it.next();
                    if (e.getValue().equals(a.name.toLowerCase())) {
                        replaced.add(e.getKey());
                        it.remove();
                    }
                }
                String t = UUID.randomUUID().toString();
                tokens.put(t, a.name.toLowerCase());
                return userInfo(a).put("token", t);
            }
            case "logout":
                session(token);
                tokens.remove(token);
                return null;
            case "getUserInfo":
                return userInfo(session(token));
            case "modifyPassword": {
                Account a = session(token);
                if (!a.password.equals(p.getString("oldPassword"))) throw new Refused(WRONG_PASSWORD);
                a.password = p.getString("newPassword");
                return null;
            }
            case "setLocation": {
                Account a = session(token);
                a.latitude = p.getDouble("latitude");
                a.longitude = p.getDouble("longitude");
                return null;
            }
            case "bindAccount":
            case "changeAccount": {
                Account a = session(token);
                String target = p.getString("account");
                if (account(target) != null) throw new Refused(ACCOUNT_EXISTS);
                checkCode(target, p.getString("code"));
                if (target.contains("@")) a.email = target; else a.phone = target;
                return null;
            }
            case "unbindAccount": {
                Account a = session(token);
                String target = p.getString("account");
                checkCode(target, p.getString("code"));
                if (target.equalsIgnoreCase(a.email)) a.email = null; else if (target.equals(a.phone)) a.phone = null;
                else throw new Refused(NO_ACCOUNT);
                return null;
            }
            case "exportAccountInfo": {
                Account a = session(token);
                checkCode(p.getString("account"), p.getString("code"));
                return userInfo(a).put("devices", deviceList(a));
            }
            case "checkCancellation": {
                Account a = session(token);
                boolean bound = false, shared = false;
                for (Device d : devices.values()) {
                    if (d.owner.equals(a.name.toLowerCase())) {
                        bound = true;
                        shared |= !d.sharedTo.isEmpty();
                    }
                }
                return new JSONObject().put("hasBindDev", bound).put("hasSharedDev", shared).put("isOpenPlatformUser", a.openPlatformUser);
            }
            case "cancelAccount": {
                Account a = session(token);
                checkCode(p.getString("account"), p.getString("code"));
                accounts.remove(a.name.toLowerCase());
                tokens.remove(token);
                return null;
            }
            case "deviceList":
                return deviceList(session(token));
            case "bindDevice": {
                Account a = session(token);
                Device d = devices.get(p.getString("sn"));
                if (d != null) throw new Refused(d.owner.equals(a.name.toLowerCase()) ? BOUND_BY_SELF : BOUND_BY_OTHER);
                d = addDevice(a.name, p.getString("sn"), p.getString("name"), p.optInt("channels", 1));
                d.user = p.optString("user", d.user);
                d.password = p.optString("password", d.password);
                d.strategy = p.optInt("strategy");
                d.deviceType = p.optInt("deviceType");
                return null;
            }
            case "unbindDevice": {
                Account a = session(token);
                Device d = devices.get(p.getString("sn"));
                if (d == null || !d.owner.equals(a.name.toLowerCase())) throw new Refused(NO_DEVICE);
                devices.remove(d.sn);
                for (Device bell : devices.values()) bell.rings.remove(d.sn);
                return null;
            }
            case "unshareDevice": {
                Account a = session(token);
                Device d = devices.get(p.getString("sn"));
                if (d == null || !d.sharedTo.remove(a.name.toLowerCase())) throw new Refused(NO_DEVICE);
                return null;
            }
            case "setChannelAbilityStatus":
            case "setAlarmPush": {
                Device d = owned(session(token), p.getString("sn"));
                if ("setAlarmPush".equals(method)) d.alarmTypes.clear();
                JSONObject ch = p.getJSONObject("channels");
                for (Iterator<String> it = ch.keys(); it.hasNext(); ) {
                    String k = it.next();
                    Map<String, Boolean> types = new HashMap<>();
                    JSONObject t = ch.getJSONObject(k);
                    for (Iterator<String> ti = t.keys(); ti.hasNext(); ) {
                        String type = ti.next();
                        types.put(type, t.getBoolean(type));
                    }
                    d.alarmTypes.put(Integer.parseInt(k), types);
                }
                return null;
            }
            case "sendPushId": {
                Account a = token != null && tokens.containsKey(token) ? session(token) : null;
                String id = p.getString("pushId");
                if (id.isEmpty() || p.optString("senderId").isEmpty()) throw new Refused(BAD_REQUEST);
                if (a != null) a.pushId = id;
                pushIdReports++;
                return null;
            }
            case "setRecordCryptKey":
                owned(session(token), p.getString("sn")).cryptKey = p.getString("key");
                return null;
            case "upgradeDevice": {
                Device d = owned(session(token), p.getString("sn"));
                if (d.upgradeVersion.isEmpty()) throw new Refused(BAD_REQUEST);
                d.upgradeStatus = "downloading";
                d.upgradePercent = 0;
                return null;
            }
            case "queryUpgradeProgress": {
                Device d = owned(session(token), p.getString("sn"));
                JSONObject r = new JSONObject().put("status", d.upgradeStatus).put("percent", String.valueOf(d.upgradePercent));
                if (!"idle".equals(d.upgradeStatus)) {
                    d.upgradePercent += 50;
                    if (d.upgradePercent > 100) {
                        if ("downloading".equals(d.upgradeStatus)) {
                            d.upgradeStatus = "upgrading";
                            d.upgradePercent = 0;
                        } else {
                            d.upgradeStatus = "idle";
                            d.upgradePercent = 100;
                            d.softVersion = d.upgradeVersion;
                            d.softBuild = d.upgradeBuild;
                        }
                    }
                }
                return r;
            }
            case "deviceVersion": {
                Device d = owned(session(token), p.getString("sn"));
                return new JSONObject().put("softVersion", d.softVersion).put("softBuild", d.softBuild)
                        .put("upgradeVersion", d.upgradeVersion).put("upgradeBuild", d.upgradeBuild).put("upgradeUrl", d.upgradeUrl)
                        .put("upgradeDescription", d.upgradeDescription);
            }
            case "modifyDevice": {
                Account a = session(token);
                Device d = owned(a, p.getString("sn"));
                if (!d.owner.equals(a.name.toLowerCase())) return new JSONObject().put("modified", false);
                d.name = p.getString("name");
                d.user = p.optString("user", d.user);
                d.password = p.optString("password", d.password);
                return new JSONObject().put("modified", true);
            }
            case "apList":
                return new JSONArray(owned(session(token), p.getString("sn")).aps);
            case "storageStatus": {
                owned(session(token), p.getString("sn"));
                return new JSONObject().put("paid", paidStorage.contains(p.getString("sn") + "#" + p.getInt("channel")));
            }
            case "queryRecords": {
                owned(session(token), p.getString("sn"));
                List<Record> found = new ArrayList<>();
                for (Record r : records) {
                    if (matches(r, p) && r.start >= p.getLong("begin") && r.start < p.getLong("end")) found.add(r);
                }
                found.sort((a, b) -> Long.compare(b.start, a.start));
                JSONArray list = new JSONArray();
                for (Record r : found.subList(0, Math.min(found.size(), p.optInt("count", 30)))) {
                    list.put(new JSONObject().put("id", r.id).put("start", r.start).put("end", r.end).put("size", r.size)
                            .put("sn", r.sn).put("channel", r.channel).put("type", r.type));
                }
                return list;
            }
            case "recordInfo": {
                // one record by its id, for playing it; only the owner of its device may
                Record found = null;
                for (Record r : records) if (r.id == p.getLong("id")) found = r;
                if (found == null) throw new Refused(BAD_REQUEST);
                owned(session(token), found.sn);
                return new JSONObject().put("id", found.id).put("start", found.start).put("end", found.end)
                        .put("size", found.size).put("sn", found.sn).put("channel", found.channel).put("type", found.type);
            }
            case "deleteRecords": {
                owned(session(token), p.getString("sn"));
                JSONArray ids = p.optJSONArray("ids");
                Set<Long> del = new HashSet<>();
                for (int i = 0; ids != null && i < ids.length(); i++) del.add(ids.getLong(i));
                int before = records.size();
                for (Iterator<Record> it = records.iterator(); it.hasNext(); ) {
                    Record r = it.next();
                    boolean inDay = p.has("begin") && r.start >= p.getLong("begin") && r.start <= p.getLong("end");
                    if (matches(r, p) && (del.contains(r.id) || inDay)) it.remove();
                }
                return new JSONObject().put("deleted", before - records.size());
            }
            case "recordDays": {
                owned(session(token), p.getString("sn"));
                java.util.Calendar c = java.util.Calendar.getInstance();
                StringBuilder mask = new StringBuilder("0000000000000000000000000000000");
                for (Record r : records) {
                    c.setTimeInMillis(r.start);
                    if (matches(r, p) && c.get(java.util.Calendar.YEAR) == p.getInt("year") && c.get(java.util.Calendar.MONTH) + 1 == p.getInt("month"))
                        mask.setCharAt(c.get(java.util.Calendar.DAY_OF_MONTH) - 1, '1');
                }
                return mask.toString();
            }
            case "alarmMessages": {
                owned(session(token), p.getString("sn"));
                JSONArray list = new JSONArray();
                for (int i = alarms.size() - 1; i >= 0 && list.length() < p.optInt("count", 100); i--) {
                    Alarm m = alarms.get(i);
                    if (matches(m, p) && m.id < p.optLong("beforeId", Long.MAX_VALUE) && m.id > p.optLong("afterId", 0))
                        list.put(new JSONObject().put("id", m.id).put("sn", m.sn).put("channel", m.channel)
                                .put("type", m.type).put("time", m.time));
                }
                return list;
            }
            case "deleteAlarmMessages": {
                owned(session(token), p.getString("sn"));
                JSONArray ids = p.optJSONArray("ids");
                Set<Long> del = new HashSet<>();
                for (int i = 0; ids != null && i < ids.length(); i++) del.add(ids.getLong(i));
                int before = alarms.size();
                for (Iterator<Alarm> it = alarms.iterator(); it.hasNext(); ) {
                    Alarm m = it.next();
                    if ((ids == null || del.contains(m.id)) && matches(m, p)) it.remove();
                }
                return new JSONObject().put("deleted", before - alarms.size());
            }
            case "deviceTimeZone": {
                Device d = owned(session(token), p.getString("sn"));
                return new JSONObject().put("areaIndex", d.areaIndex).put("summerTime", d.summerTime)
                        .put("beginSumTime", d.beginSumTime).put("endSumTime", d.endSumTime);
            }
            case "setDeviceTimeZone": {
                Device d = owned(session(token), p.getString("sn"));
                String begin = p.getString("beginSumTime"), end = p.getString("endSumTime"), span = "\\d\\d-\\d\\d \\d\\d:\\d\\d";
                if (p.getInt("areaIndex") < 0 || p.getBoolean("summerTime") && (!begin.matches(span) || !end.matches(span) || begin.equals(end)))
                    throw new Refused(BAD_REQUEST);
                d.areaIndex = p.getInt("areaIndex");
                d.summerTime = p.getBoolean("summerTime");
                d.beginSumTime = begin;
                d.endSumTime = end;
                return null;
            }
            case "motionDetect":
                return new JSONObject().put("enable", owned(session(token), p.getString("sn")).motionDetect);
            case "setMotionDetect":
                owned(session(token), p.getString("sn")).motionDetect = p.getBoolean("enable");
                return null;
            case "ringVolume":
                return new JSONObject().put("volume", owned(session(token), p.getString("sn")).ringVolume);
            case "setRingVolume": {
                Device d = mine(session(token), p.getString("sn"));
                if (p.getInt("volume") < 0 || p.getInt("volume") > 100) throw new Refused(BAD_REQUEST);
                d.ringVolume = p.getInt("volume");
                return null;
            }
            case "ringSound":
                return new JSONObject().put("sound", owned(session(token), p.getString("sn")).ringSound);
            case "setRingSound": {
                Device d = mine(session(token), p.getString("sn"));
                if (p.getInt("sound") < 0) throw new Refused(BAD_REQUEST);
                d.ringSound = p.getInt("sound");
                return null;
            }
            case "relatedRings":
                return new JSONArray(owned(session(token), p.getString("sn")).rings);
            case "relateRings":
            case "cancelRingRelation": {
                Account a = session(token);
                Device bell = mine(a, p.getString("sn"));
                JSONArray list = p.getJSONArray("rings");
                for (int i = 0; i < list.length(); i++) {
                    String ring = list.getString(i);
                    if ("cancelRingRelation".equals(method)) {
                        bell.rings.remove(ring);
                    } else if (!bell.rings.contains(ring)) {
                        if (ring.equals(bell.sn)) throw new Refused(BAD_REQUEST);
                        mine(a, ring);
                        bell.rings.add(ring);
                    }
                }
                return null;
            }
            case "relatedBells": {
                Account a = session(token);
                Device ring = owned(a, p.getString("sn"));
                JSONArray list = new JSONArray();
                for (Device d : devices.values()) {
                    if (d.rings.contains(ring.sn) && d.owner.equals(ring.owner)) list.put(d.sn);
                }
                return list;
            }
            case "shareList": {
                Device d = mine(session(token), p.getString("sn"));
                List<String> names = new ArrayList<>(d.sharedTo);
                java.util.Collections.sort(names);
                JSONArray list = new JSONArray();
                for (String n : names) list.put(new JSONObject().put("account", account(n) == null ? n : account(n).name));
                return list;
            }
            case "shareDevice": {
                Account a = session(token);
                Device d = mine(a, p.getString("sn"));
                String to = known(p.getString("account")).name.toLowerCase();
                if (to.equals(a.name.toLowerCase()) || d.sharedTo.contains(to) || d.sharedTo.size() >= MAX_SHARES)
                    throw new Refused(BAD_REQUEST);
                d.sharedTo.add(to);
                return null;
            }
            case "cancelShare": {
                Device d = mine(session(token), p.getString("sn"));
                if (!d.sharedTo.remove(p.getString("account").toLowerCase())) throw new Refused(NO_ACCOUNT);
                return null;
            }
            case "modifyDevicePassword": {
                Device d = mine(session(token), p.getString("sn"));
                if (!d.password.equals(p.getString("oldPassword"))) throw new Refused(WRONG_PASSWORD);
                if (p.getString("newPassword").isEmpty()) throw new Refused(BAD_REQUEST);
                d.password = p.getString("newPassword");
                return null;
            }
            default:
                throw new Refused(BAD_REQUEST);
        }
    }

    /** A record of the asked device, source and channel (-1 any); type "All" is any type. */
    private boolean matches(Record r, JSONObject p) throws Exception {
        String type = p.optString("type", "All");
        return r.sn.equals(p.getString("sn")) && r.source == p.optInt("source") && (p.optInt("channel", -1) < 0 || r.channel == p.getInt("channel"))
                && ("All".equals(type) || type.equals(r.type));
    }

    /** An alarm of the asked source, in [begin, end] if given (server time strings, UTC), of a listed type if any. */
    private boolean matches(Alarm m, JSONObject p) throws Exception {
        java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US);
        f.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        String types = p.optString("types");
        return m.sn.equals(p.getString("sn")) && m.ap == p.optBoolean("ap") && m.channel.equals(p.getString("channel"))
                && (!p.has("begin") || m.time >= f.parse(p.getString("begin")).getTime() && m.time <= f.parse(p.getString("end")).getTime())
                && (types.isEmpty() || java.util.Arrays.asList(types.split(",")).contains(m.type));
    }

    private JSONObject userInfo(Account a) throws Exception {
        return new JSONObject().put("account", a.name).put("uid", a.uid).put("email", a.email == null ? "" : a.email)
                .put("phone", a.phone == null ? "" : a.phone).put("country", a.country == null ? "" : a.country)
                .put("secureCode", a.secureCode);
    }

    private JSONArray deviceList(Account a) throws Exception {
        JSONArray list = new JSONArray();
        String me = a.name.toLowerCase();
        for (Device d : devices.values()) {
            boolean shared = d.sharedTo.contains(me);
            if (!d.owner.equals(me) && !shared) continue;
            JSONObject channels = new JSONObject();
            for (Map.Entry<Integer, Map<String, Boolean>> e : d.alarmTypes.entrySet()) channels.put(String.valueOf(e.getKey()), new JSONObject(e.getValue()));
            list.put(new JSONObject().put("sn", d.sn).put("name", d.name).put("deviceType", d.deviceType).put("strategy", d.strategy).put("user", d.user).put("ability", d.ability)
                    .put("channels", d.channels).put("platform", d.platform).put("shared", shared)
                    .put("password", d.password).put("alarm", channels).put("areaIndex", d.areaIndex));
        }
        return list;
    }
}
