package com.alrira.fangnale.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the replacement for the app's server (see Server). The fixed seed data, read from the
 * files in the resource folder "server/" beside these classes: channels, EPG schedules,
 * carousels, hot terms, VIP goods and terms, the lottery wheel, score rules, the
 * config template and the navigation page.
 */
final class Seed {

    static final class Channel {
        int chid;
        String ename, name, icon, prov, types, path, urls;
    }

    static final class Slot {
        int minute;
        String title;
    }

    static final class LunboItem {
        String title, url;
        int seconds;
    }

    static final class Goods {
        String goodsId, title, desc1, desc2, desc2Color, rightDesc;
        int price, vipDays;
        boolean selected;
    }

    static final class VipTerm {
        String name;
        int score, vipDays;
    }

    static final class Cell {
        int cell, value, weight;
        String name, kind;
    }

    final List<Channel> channels = new ArrayList<Channel>();
    final Map<String, List<Slot>> epg = new LinkedHashMap<String, List<Slot>>();
    final Map<String, List<LunboItem>> lunbo = new LinkedHashMap<String, List<LunboItem>>();
    final List<String> hotTerms = new ArrayList<String>();
    final List<Goods> goods = new ArrayList<Goods>();
    final List<VipTerm> vipTerms = new ArrayList<VipTerm>();
    final Map<String, Integer> vipCodes = new LinkedHashMap<String, Integer>();
    final List<Cell> cells = new ArrayList<Cell>();
    final Map<String, Integer> rules = new LinkedHashMap<String, Integer>();
    final String configTemplate;
    final String navPage;

    Seed() {
        for (String[] f : rows("channels.tsv", 8)) {
            Channel c = new Channel();
            c.chid = Integer.parseInt(f[0]);
            c.ename = f[1];
            c.name = f[2];
            c.icon = f[3];
            c.prov = f[4];
            c.types = f[5];
            c.path = f[6];
            c.urls = f[7];
            channels.add(c);
        }
        for (String[] f : rows("epg.tsv", 3)) {
            Slot s = new Slot();
            String[] hm = f[1].split(":");
            s.minute = Integer.parseInt(hm[0]) * 60 + Integer.parseInt(hm[1]);
            s.title = f[2];
            List<Slot> list = epg.get(f[0]);
            if (list == null) {
                list = new ArrayList<Slot>();
                epg.put(f[0], list);
            }
            list.add(s);
        }
        for (String[] f : rows("lunbo.tsv", 4)) {
            LunboItem item = new LunboItem();
            item.title = f[1];
            item.seconds = Integer.parseInt(f[2]);
            item.url = f[3];
            List<LunboItem> list = lunbo.get(f[0]);
            if (list == null) {
                list = new ArrayList<LunboItem>();
                lunbo.put(f[0], list);
            }
            list.add(item);
        }
        for (String[] f : rows("hot.txt", 1)) {
            hotTerms.add(f[0]);
        }
        for (String[] f : rows("goods.tsv", 9)) {
            Goods g = new Goods();
            g.goodsId = f[0];
            g.title = f[1];
            g.price = Integer.parseInt(f[2]);
            g.desc1 = f[3];
            g.desc2 = f[4];
            g.desc2Color = f[5];
            g.rightDesc = f[6];
            g.vipDays = Integer.parseInt(f[7]);
            g.selected = Boolean.parseBoolean(f[8]);
            goods.add(g);
        }
        for (String[] f : rows("vipterms.tsv", 3)) {
            VipTerm t = new VipTerm();
            t.name = f[0];
            t.score = Integer.parseInt(f[1]);
            t.vipDays = Integer.parseInt(f[2]);
            vipTerms.add(t);
        }
        // The server ships no redeem codes: only a vipcodes.tsv on the class path (the tests' data) gives some.
        for (String[] f : Seed.class.getResource("/server/vipcodes.tsv") == null
                ? new ArrayList<String[]>() : rows("vipcodes.tsv", 2)) {
            vipCodes.put(f[0], Integer.parseInt(f[1]));
        }
        for (String[] f : rows("prizes.tsv", 5)) {
            Cell c = new Cell();
            c.cell = Integer.parseInt(f[0]);
            c.name = f[1];
            c.kind = f[2];
            c.value = Integer.parseInt(f[3]);
            c.weight = Integer.parseInt(f[4]);
            cells.add(c);
        }
        for (String[] f : rows("rules.tsv", 2)) {
            rules.put(f[0], Integer.parseInt(f[1]));
        }
        configTemplate = text("config.json").trim();
        navPage = text("dh.html");
    }

    int rule(String name) {
        Integer v = rules.get(name);
        if (v == null) {
            throw new IllegalStateException("rules.tsv lacks " + name);
        }
        return v;
    }

    Channel channel(String ename) {
        for (Channel c : channels) {
            if (c.ename.equals(ename)) {
                return c;
            }
        }
        return null;
    }

    /** The lines of a data file split at tabs; "#" lines and blank lines are skipped. */
    private static List<String[]> rows(String file, int columns) {
        List<String[]> out = new ArrayList<String[]>();
        for (String line : text(file).split("\n")) {
            line = line.replace("\r", "");
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\t", -1);
            if (f.length < columns) {
                throw new IllegalStateException(file + ": " + columns + " columns expected: " + line);
            }
            out.add(f);
        }
        return out;
    }

    static String text(String file) {
        return new String(bytes(file), StandardCharsets.UTF_8);
    }

    static byte[] bytes(String file) {
        InputStream in = Seed.class.getResourceAsStream("/server/" + file);
        if (in == null) {
            throw new IllegalStateException("missing data file server/" + file + " on the class path");
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException("can't read server/" + file, e);
        }
    }
}
