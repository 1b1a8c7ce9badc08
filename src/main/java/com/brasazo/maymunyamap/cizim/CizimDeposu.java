/*
 * Keeps the working set of layers and shapes in memory, records every edit as before/after shape
 * snapshots with list positions on a bounded undo stack, and rewrites cizimler.json after each
 * change. oku binds the store to a folder and loads the file, and kapat empties memory and the
 * stacks. Editing methods build an Islem and pass it to yigina, which folds it into an open group
 * between grupBaslat and grupBitir, then call degisti to bump surum and save. geriAl and yinele
 * replay snapshots through uygula, which removes shapes by id and reinserts copies at the recorded
 * index. Layers or the whole set can be exported as JSON, and importing gives every shape a fresh
 * id and a freshly named layer.
 */
package com.brasazo.maymunyamap.cizim;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.brasazo.maymunyamap.Durum;
import com.brasazo.maymunyamap.MaymunyaMap;
import com.brasazo.maymunyamap.arayuz.Cizim;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

/// Çizimlerin ve katmanların bellekteki deposu, geri al/yinele yığınları,
/// JSON defteri ve dışa aktarım JSON'ları. Çalışma kümesinin tamamı
/// bellektedir; her değişiklikte defter diske yazılır.
public final class CizimDeposu {
    /**
     * Cap on shape count: ekle refuses past it, and yukle and iceAl quietly skip the surplus.
     */
    public static final int EN_COK_NESNE = 2000;
    public static final int EN_COK_KOSE = 256;
    /**
     * Once geri holds more steps than this, yigina drops the oldest from the front.
     */
    public static final int GERI_AL_SINIRI = 100;

    /**
     * A layer is known only by its name, which shapes refer to through Sekil.katman; its gizli and
     * kilitli flags apply to every shape that names it.
     */
    public static final class Katman {
        public String ad = "";
        public boolean gizli;
        public boolean kilitli;

        public Katman() {}

        Katman(String ad) {
            this.ad = ad;
        }
    }

    /**
     * Shape of the saved file; yaz and hepsiJson fill both lists with the live lists themselves,
     * not copies.
     */
    private static final class Dosya {
        int surum = 1;
        List<Katman> katmanlar = new ArrayList<>();
        List<Sekil> sekiller = new ArrayList<>();
    }

    /// Eklemede önce, silmede sonra null olur.
    private record Degisim(Sekil once, int onceSira, Sekil sonra, int sonraSira) {}

    /**
     * One undo step holding one or more changes; birlesim is the merge tag that kaydet compares
     * against.
     */
    private static final class Islem {
        final List<Degisim> degisimler = new ArrayList<>();
        String birlesim;
    }

    public final List<Katman> katmanlar = new ArrayList<>();
    public final List<Sekil> sekiller = new ArrayList<>();
    /**
     * Undo stack with the newest step at the end (addLast/pollLast); ileri is the redo stack in
     * the same order.
     */
    private final Deque<Islem> geri = new ArrayDeque<>();
    private final Deque<Islem> ileri = new ArrayDeque<>();
    /**
     * Null means closed, so yaz does nothing; oku compares against it to skip reloading the same
     * file.
     */
    private Path yol;
    /// İçerik her değiştiğinde artar.
    public int surum;
    /**
     * Open group collecting every change made between grupBaslat and grupBitir.
     */
    private Islem grup;

    // === Defter (okuma/yazma) ===
    public void oku(Path klasor) {
        Path p = klasor.resolve("cizimler.json");
        // Reopening the same folder keeps memory and undo history as they are.
        if (p.equals(yol)) return;
        // Clears the previous folder's shapes first so the two sets never mix.
        kapat();
        // yol is set before reading, so the store stays open on this path even if reading fails,
        // and the next save writes here.
        yol = p;
        try {
            if (Files.isRegularFile(p)) {
                Dosya d = Durum.GSON.fromJson(Files.readString(p, StandardCharsets.UTF_8), Dosya.class);
                // Gson returns null for empty content, which leaves the store empty.
                if (d != null) yukle(d, false);
            }
        } catch (IOException | RuntimeException e) {
            MaymunyaMap.gunluk("cizimler.json okunamadi", e);
        }
        // Bumped even when no file exists, so readers notice the new empty state.
        surum++;
    }

    /**
     * Layers are kept only with a non-blank name not already present, so the first duplicate wins.
     * Shapes need duzelt to pass and room under the cap. A new id is given when yeniKimlik is set
     * or the id is empty.
     */
    private void yukle(Dosya d, boolean yeniKimlik) {
        if (d.katmanlar != null) {
            for (Katman k : d.katmanlar)
                if (k != null && k.ad != null && !k.ad.isBlank() && katman(k.ad) == null) katmanlar.add(k);
        }
        if (d.sekiller != null) {
            for (Sekil s : d.sekiller) {
                if (s != null && s.duzelt() && sekiller.size() < EN_COK_NESNE) {
                    if (yeniKimlik || s.id.isEmpty()) s.id = yeniKimlik();
                    katmanGerekirse(s);
                    sekiller.add(s);
                }
            }
        }
    }

    /// Belleği boşaltır; diskteki kayıt yerinde kalır.
    public void kapat() {
        yol = null;
        katmanlar.clear();
        sekiller.clear();
        geri.clear();
        ileri.clear();
        surum++;
    }

    public boolean acik() {
        return yol != null;
    }

    /// Geçici dosyaya yazıp yerine atomik olarak taşır.
    public void yaz() {
        Path p = yol;
        if (p == null) return;
        Dosya d = new Dosya();
        d.katmanlar = katmanlar;
        d.sekiller = sekiller;
        try {
            Files.createDirectories(p.getParent());
            // The temporary file sits next to the target, so the move stays within one directory.
            Path gecici = p.resolveSibling("cizimler.json.yeni");
            Files.writeString(gecici, Durum.GSON.toJson(d), StandardCharsets.UTF_8);
            try {
                // An atomic replace means the old or the new file is seen whole; where the
                // filesystem can't do that, a plain replace is used instead.
                Files.move(gecici, p, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } catch (AtomicMoveNotSupportedException e) {
                Files.move(gecici, p, StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (IOException e) {
            // Failures are only logged; memory is unchanged and the next degisti tries again.
            MaymunyaMap.gunluk("cizimler.json yazilamadi", e);
        }
    }

    // === Katmanlar ===
    public Katman katman(String ad) {
        for (Katman k : katmanlar) if (k.ad.equals(ad)) return k;
        return null;
    }

    public Katman ilkKatman() {
        // Creates the default layer under a translated name when none exist; nothing is saved
        // here, the caller's degisti does that.
        if (katmanlar.isEmpty()) katmanlar.add(new Katman(Cizim.t("cizim.varsayilanKatman").getString()));
        return katmanlar.get(0);
    }

    private void katmanGerekirse(Sekil s) {
        // A blank layer name becomes the first layer, and an unknown name gets a new layer with
        // default flags.
        if (s.katman.isBlank()) s.katman = ilkKatman().ad;
        if (katman(s.katman) == null) katmanlar.add(new Katman(s.katman));
    }

    public String yeniKatmanAdi(String taban) {
        String ad = taban;
        int i = 2;
        while (katman(ad) != null) ad = taban + " " + (i++);
        return ad;
    }

    public Katman katmanEkle(String taban) {
        Katman k = new Katman(yeniKatmanAdi(taban));
        katmanlar.add(k);
        degisti();
        return k;
    }

    public boolean katmanAdlandir(Katman k, String yeniAd) {
        String ad = yeniAd.strip();
        // Rejects empty names, names over 32 characters, and names held by another layer; giving k
        // its own name again is allowed.
        if (ad.isEmpty() || ad.length() > 32 || (katman(ad) != null && katman(ad) != k)) return false;
        for (Sekil s : sekiller) if (s.katman.equals(k.ad)) s.katman = ad;
        // Snapshots in both stacks are renamed too, otherwise undo would recreate shapes under the
        // old name and katmanGerekirse would bring back a layer with that name.
        for (Deque<Islem> y : List.of(geri, ileri))
            for (Islem i : y)
                for (Degisim d : i.degisimler)
                    for (Sekil s : new Sekil[]{d.once(), d.sonra()})
                        if (s != null && s.katman.equals(k.ad)) s.katman = ad;
        // Renamed last because the loops above match on the old name.
        k.ad = ad;
        degisti();
        return true;
    }

    public void katmanSil(Katman k) {
        Islem islem = new Islem();
        // Walks backward so removals don't shift shapes still to visit; undo replays in reverse,
        // so the lowest index goes back first.
        for (int i = sekiller.size() - 1; i >= 0; i--) {
            Sekil s = sekiller.get(i);
            if (s.katman.equals(k.ad)) {
                islem.degisimler.add(new Degisim(s.kopya(), i, null, -1));
                sekiller.remove(i);
            }
        }
        // Removing the layer itself isn't recorded: undo restores its shapes, and katmanGerekirse
        // recreates the layer with default flags.
        katmanlar.remove(k);
        if (!islem.degisimler.isEmpty()) yigina(islem);
        degisti();
    }

    public int sayi(Katman k) {
        int n = 0;
        for (Sekil s : sekiller) if (s.katman.equals(k.ad)) n++;
        return n;
    }

    /// Şeklin kendisi ya da katmanı gizliyse şekil görünmezdir.
    public boolean gorunmez(Sekil s) {
        if (s.gizli) return true;
        Katman k = katman(s.katman);
        return k != null && k.gizli;
    }

    public boolean kilitli(Sekil s) {
        if (s.kilitli) return true;
        Katman k = katman(s.katman);
        return k != null && k.kilitli;
    }

    // === Sekiller ===
    public static String yeniKimlik() {
        // Keeps the first 13 characters of a random UUID, i.e. 8 hex digits, a dash and 4 hex
        // digits.
        return UUID.randomUUID().toString().substring(0, 13);
    }

    public Sekil bul(String id) {
        for (Sekil s : sekiller) if (s.id.equals(id)) return s;
        return null;
    }

    public boolean ekle(Sekil s) {
        if (sekiller.size() >= EN_COK_NESNE) return false;
        if (s.id.isEmpty()) s.id = yeniKimlik();
        // An an of 0 counts as unset and is stamped with the current time in milliseconds.
        if (s.an == 0) s.an = System.currentTimeMillis();
        katmanGerekirse(s);
        sekiller.add(s);
        Islem islem = new Islem();
        // A copy is stored so later in-place edits to s don't change the history; the index is the
        // end of the list.
        islem.degisimler.add(new Degisim(null, -1, s.kopya(), sekiller.size() - 1));
        yigina(islem);
        degisti();
        return true;
    }

    public void sil(Sekil s) {
        silHepsi(List.of(s));
    }

    public void silHepsi(List<Sekil> l) {
        Islem islem = new Islem();
        for (Sekil s : l) {
            // Shapes not in the list are skipped. Each recorded index is the position after the
            // earlier removals in this call, which lets the reverse replay put every shape back in
            // place.
            int i = sekiller.indexOf(s);
            if (i >= 0) {
                islem.degisimler.add(new Degisim(s.kopya(), i, null, -1));
                sekiller.remove(i);
            }
        }
        if (!islem.degisimler.isEmpty()) {
            yigina(islem);
            degisti();
        }
    }

    /// Var olan bir şekli yerinde düzenler. Aynı birleşim etiketiyle art arda
    /// yapılan düzenlemeler tek geri alma adımında birleşir.
    public void degistir(Sekil s, Consumer<Sekil> duzenle, String birlesim) {
        // The copy taken before editing becomes the step's before snapshot; duzelt's result is
        // ignored.
        Sekil once = s.kopya();
        duzenle.accept(s);
        s.duzelt();
        kaydet(once, s, birlesim);
    }

    /// Doğrudan düzenlenmiş bir şeklin değişimini geri al yığınına kaydeder.
    public void kaydet(Sekil once, Sekil s, String birlesim) {
        // An edit that changes nothing leaves history and file untouched.
        if (once.ayni(s)) return;
        katmanGerekirse(s);
        int i = sekiller.indexOf(s);
        Islem son = geri.peekLast();
        // Merges only when the last step has the same tag, holds a single change, and that change
        // ends in the same shape id. Repeated calls tagged, for example, for one drag keep the
        // first before snapshot and replace only the after snapshot.
        if (birlesim != null && son != null && birlesim.equals(son.birlesim)
                && son.degisimler.size() == 1 && son.degisimler.get(0).sonra() != null
                && son.degisimler.get(0).sonra().id.equals(s.id)) {
            Degisim d = son.degisimler.get(0);
            son.degisimler.set(0, new Degisim(d.once(), d.onceSira(), s.kopya(), i));
            // A merged edit is still a new edit, so redo is discarded.
            ileri.clear();
        } else {
            Islem islem = new Islem();
            islem.birlesim = birlesim;
            islem.degisimler.add(new Degisim(once, i, s.kopya(), i));
            yigina(islem);
        }
        degisti();
    }

    public void sirala(Sekil s, boolean ust) {
        int i = sekiller.indexOf(s);
        if (i < 0) return;
        // ust moves the shape to the end of the list, drawn last by CizimKatmani; otherwise it
        // goes to index 0.
        int j = ust ? sekiller.size() - 1 : 0;
        if (i == j) return;
        sekiller.remove(i);
        sekiller.add(j, s);
        Islem islem = new Islem();
        // Before and after are the same shape at different indices; undo removes it by id and
        // reinserts it at i.
        islem.degisimler.add(new Degisim(s.kopya(), i, s.kopya(), j));
        yigina(islem);
        degisti();
    }

    public void grupBaslat() {
        // Starting a group discards any group still open without pushing it.
        grup = new Islem();
    }

    public void grupBitir() {
        Islem g = grup;
        grup = null;
        if (g != null && !g.degisimler.isEmpty()) yigina(g);
    }

    private void yigina(Islem islem) {
        // While a group is open, changes join it and ileri is kept until grupBitir pushes the
        // group.
        if (grup != null && islem != grup) {
            grup.degisimler.addAll(islem.degisimler);
            return;
        }
        geri.addLast(islem);
        while (geri.size() > GERI_AL_SINIRI) geri.removeFirst();
        ileri.clear();
    }

    private void degisti() {
        // Every change rewrites the whole file.
        surum++;
        yaz();
    }

    // === Geri al / Yinele ===
    public boolean geriAlinabilir() {
        return !geri.isEmpty();
    }

    public boolean yinelenebilir() {
        return !ileri.isEmpty();
    }

    /// İşlemi geri alır ve varsa seçilmesi gereken şekli döndürür.
    public Sekil geriAl() {
        Islem islem = geri.pollLast();
        if (islem == null) return null;
        Sekil secilecek = null;
        // Undo goes from the last change to the first, removing each after snapshot by id and
        // inserting the before snapshot at its old index; the shape returned is the one restored
        // by the earliest change.
        for (int k = islem.degisimler.size() - 1; k >= 0; k--) {
            Degisim d = islem.degisimler.get(k);
            Sekil s = uygula(d.sonra(), d.once(), d.onceSira());
            secilecek = s != null ? s : secilecek;
        }
        // Cleared so kaydet never merges a later edit into a step that went through undo.
        islem.birlesim = null;
        ileri.addLast(islem);
        degisti();
        return secilecek;
    }

    public Sekil yinele() {
        Islem islem = ileri.pollLast();
        if (islem == null) return null;
        Sekil secilecek = null;
        for (Degisim d : islem.degisimler) {
            Sekil s = uygula(d.once(), d.sonra(), d.sonraSira());
            secilecek = s != null ? s : secilecek;
        }
        geri.addLast(islem);
        degisti();
        return secilecek;
    }

    private Sekil uygula(Sekil eski, Sekil yeni, int sira) {
        if (eski != null) sekiller.removeIf(s -> s.id.equals(eski.id));
        if (yeni == null) return null;
        // A copy goes into the list so later edits don't change the snapshot kept in history.
        Sekil s = yeni.kopya();
        katmanGerekirse(s);
        // The index is clamped into the current list size; for example, sira 5 with 3 shapes
        // appends at the end.
        sekiller.add(Math.clamp(sira, 0, sekiller.size()), s);
        return s;
    }

    // === Dışa/içe aktarım ===
    public String katmanJson(Katman k) {
        JsonObject o = new JsonObject();
        o.addProperty("maymunyamap", "cizim");
        o.addProperty("surum", 1);
        o.addProperty("katman", k.ad);
        // Only this layer's shapes are written; the layer's gizli and kilitli flags are not
        // included.
        o.add("sekiller", Durum.GSON.toJsonTree(sekiller.stream().filter(s -> s.katman.equals(k.ad)).toList()));
        return Durum.GSON.toJson(o);
    }

    public String hepsiJson() {
        Dosya d = new Dosya();
        d.katmanlar = katmanlar;
        d.sekiller = sekiller;
        JsonObject o = Durum.GSON.toJsonTree(d).getAsJsonObject();
        // The marker is added next to the Dosya fields; cizimJsonu checks only for "sekiller".
        o.addProperty("maymunyamap", "cizim");
        return Durum.GSON.toJson(o);
    }

    public static boolean cizimJsonu(JsonElement e) {
        return e != null && e.isJsonObject() && e.getAsJsonObject().has("sekiller");
    }

    /// Verilen JSON metnini içe alır; eklenen şekil sayısını döndürür,
    /// geçersizse -1. Çakışan katmanlar yeniden adlandırılır.
    public int iceAl(String metin) {
        JsonElement e;
        try {
            e = JsonParser.parseString(metin);
        } catch (RuntimeException hata) {
            return -1;
        }
        if (!cizimJsonu(e)) return -1;
        JsonObject o = e.getAsJsonObject();
        Dosya d;
        try {
            d = Durum.GSON.fromJson(o, Dosya.class);
        } catch (RuntimeException hata) {
            return -1;
        }
        // Every failure path returns before anything in the store changes.
        if (d == null || d.sekiller == null) return -1;
        Map<String, String> adlar = new HashMap<>();
        String tekKatman;
        try {
            // A "katman" key marks a single-layer export, and all of its shapes go to that name.
            tekKatman = o.has("katman") ? o.get("katman").getAsString() : null;
        } catch (RuntimeException hata) {
            return -1;
        }
        Islem islem = new Islem();
        int eklenen = 0;
        for (Sekil s : d.sekiller) {
            if (s != null && s.duzelt() && sekiller.size() < EN_COK_NESNE) {
                String kaynak = tekKatman != null ? tekKatman : s.katman.isBlank() ? Cizim.t("cizim.iceAlinan").getString() : s.katman;
                // Each distinct source name maps to one new layer from katmanEkle, which picks a
                // free name and saves; an existing "Yollar" gives "Yollar 2".
                s.katman = adlar.computeIfAbsent(kaynak, k -> katmanEkle(k).ad);
                // Ids are always replaced so imported shapes can't clash with existing ones.
                s.id = yeniKimlik();
                if (s.an == 0) s.an = System.currentTimeMillis();
                sekiller.add(s);
                islem.degisimler.add(new Degisim(null, -1, s.kopya(), sekiller.size() - 1));
                eklenen++;
            }
        }
        // One undo step removes every imported shape, but the layers created above remain.
        if (!islem.degisimler.isEmpty()) yigina(islem);
        // Saves even when nothing was added, in which case 0 is returned.
        degisti();
        return eklenen;
    }
}
