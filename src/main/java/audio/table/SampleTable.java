/*
 * One class serves several roles, chosen by type, which decides how data, size and threshold are
 * read. Type 0 is a byte grid stored row-major in data, with width in size and height in
 * threshold. Type 1 wraps a LiveList and uses size as the index of the current entry. Type 4 reads
 * sample sizes from a PacketBuffer, and type 5 keeps a SparseArray with a fixed size and count.
 * The int constructor with any type except 3 makes an open-addressing hash set of DanmakuItemData,
 * which also acts as a duplicate-dropping danmaku filter.
 */
package audio.table;

import model.DanmakuItemData;
import app.model.LiveChannel2;
import app.model.LiveList;

import android.util.SparseArray;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import app.core.CodecFormat;

import util.Assertions;
import util.PacketBuffer;
import util.MathUtil;

import player.PlayerView;

import media.sample.SampleSizeProvider;

public final class SampleTable implements SampleSizeProvider, filter.DanmakuFilter {
    /**
     * Fixed at construction, and it selects which cast of data the other methods may use.
     */
    public final int type;
    public Object data;
    /**
     * Grid height for type 0, sample count for types 4 and 5, and the resize limit for the hash
     * set.
     */
    public int threshold;
    public int size;
    public SampleTable(LiveList callback)
    {
        type = 1;
        this.data = callback;
    }
    /**
     * Starts from 17*31 + category = 527 + category and folds in subcategory, name, value and each
     * tag with multiplier 31. Null strings hash as "", and a null tag list adds nothing, like an
     * empty list, which matches the null handling of the equality test in add.
     */
    public static int computeHash(DanmakuItemData callback)
    {
        int hash = callback.category + 527;
        hash = hash * 31 + callback.subcategory;
        String text = callback.name;
        if (text == null) {
            text = "";
        }

        hash = hash * 31 + text.hashCode();
        text = callback.value;
        String valueText = text == null ? "" : text;
        hash = valueText.hashCode() + hash * 31;
        List callbackList = callback.tags;
        int result = hash;
        if (callbackList != null)
        {
            Iterator iterator = callbackList.iterator();

            while (iterator.hasNext())
            {
                String tag = (String)iterator.next();
                int shifted = result * 31;
                text = tag;
                if (tag == null) {
                    text = "";
                }

                result = shifted + text.hashCode();
            }
        }

        return result;
    }
    @Override
    public int getSize()
    {
        return this.size;
    }
    @Override
    public int getFlags()
    {
        return this.threshold;
    }
    @Override
    public int getCount()
    {
        int fixedSize = this.size;
        // A size of -1 means samples differ in size, so each call reads the next size from the
        // buffer, and calls must follow sample order.
        return fixedSize == -1 ? ((PacketBuffer)this.data).readInt() : fixedSize;
    }
    /** As a danmaku filter the table keeps each distinct item once: the first is added, repeats are refused. */
    @Override
    public boolean accepts(DanmakuItemData item)
    {
        return add(item);
    }
    // Open-addressing insert with linear probing; returns false if an equal entry is already present.
    public boolean add(DanmakuItemData callback)
    {
        // Growth is checked before the duplicate search, so even a refused duplicate can grow the
        // table. Starting from 16 slots with a limit of 10, the 11th insert grows the table to 32
        // slots with a limit of 21.
        if (this.size + 1 > this.threshold)
        {
            DanmakuItemData[] callbackArray = (DanmakuItemData[])this.data;
            DanmakuItemData[] callbackArray2 = new DanmakuItemData[(callbackArray).length << 1];
            this.data = callbackArray2;
            // Keeping at most two thirds of the slots filled leaves empty slots, so the probing
            // loops always end.
            this.threshold = callbackArray2.length * 2 / 3;
            DanmakuItemData[] oldEntries = callbackArray;
            int oldLength = callbackArray.length;

            // Old entries are already distinct, so they are placed at the first free slot without
            // an equality check.
            for(int index = 0; index < oldLength; ++index)
            {
                DanmakuItemData entry = oldEntries[index];
                if (entry != null)
                {
                    int cap = ((DanmakuItemData[])this.data).length;
                    int idx = computeHash(entry);
                    // Mixes the high bits into the low ones before masking with cap-1; this
                    // masking relies on a power-of-two capacity, which doubling from 16 preserves.
                    idx = idx ^ idx >>> 16;
                    idx *= 2146121005;
                    idx ^= idx >>> 15;
                    idx *= -2073254261;

                    int i;
                    for(i = (idx ^ idx >>> 16) & cap - 1; ((DanmakuItemData[])this.data)[i] != null; i = i + 1 & cap - 1) {
                    }

                    ((DanmakuItemData[])this.data)[i] = entry;
                }
            }
        }

        int cap2 = ((DanmakuItemData[])this.data).length;
        int slot;
        int idx2 = computeHash(callback);
        idx2 = idx2 ^ idx2 >>> 16;
        idx2 *= 2146121005;
        idx2 ^= idx2 >>> 15;
        idx2 *= -2073254261;

        // Linear probing wraps through & cap2-1 and stops at the first empty slot, which is where
        // a new item goes. No entry is ever removed, so the probe chains stay unbroken.
        for(slot = (idx2 ^ idx2 >>> 16) & cap2 - 1; ((DanmakuItemData[])this.data)[slot] != null; slot = slot + 1 & cap2 - 1)
        {
            DanmakuItemData existing = ((DanmakuItemData[])this.data)[slot];
            // Two items are equal when category, subcategory, name, value and tags all match, with
            // null strings read as "" and a null tag list read as empty.
            if (existing.category == callback.category && existing.subcategory == callback.subcategory)
            {
                String otherText = existing.name;
                String newText = "";
                String existingText;
                if (otherText == null)
                {
                    existingText = "";
                }
                else
                {
                    existingText = otherText;
                }

                otherText = callback.name;
                if (otherText != null)
                {
                    newText = otherText;
                }

                if (existingText.equals(newText))
                {
                    existingText = existing.value;
                    if (existingText == null) {
                        existingText = "";
                    }

                    otherText = callback.value;
                    if (otherText == null) {
                        otherText = "";
                    }

                    if (existingText.equals(otherText))
                    {
                        List tags = existing.tags;
                        List existingTags;
                        if (tags == null)
                        {
                            existingTags = Collections.emptyList();
                        }
                        else
                        {
                            existingTags = tags;
                        }

                        tags = callback.tags;
                        List newTags;
                        if (tags == null)
                        {
                            newTags = Collections.emptyList();
                        }
                        else
                        {
                            newTags = tags;
                        }

                        if (existingTags.equals(newTags))
                        {
                            return false;
                        }
                    }
                }
            }
        }

        ((DanmakuItemData[])this.data)[slot] = callback;
        ++this.size;
        return true;
    }
    public byte get(int x,int y)
    {
        // Rows are indexed by y and columns by x.
        return ((byte[][])this.data)[y][x];
    }

    public LiveChannel2 getCurrent()
    {
        LiveList roomInfo = (LiveList)this.data;
        // A null list holder counts as an empty list, so the method returns null.
        List list = (roomInfo == null) ? Collections.emptyList() : roomInfo.items;
        if (list.isEmpty())
        {
            return null;
        }
        else
        {
            // size is clamped into the list's range: with three items, a size of 5 picks index 2
            // and -1 picks index 0.
            return (LiveChannel2)list.get(Math.max(0, Math.min(this.size, list.size() - 1)));
        }
    }
    public void set(int x, int y, int value) {
        ((byte[][])this.data)[y][x]=(byte)value;
    }
    public void setBoolean(int x,int y,boolean value) {
        ((byte[][])this.data)[y][x]=(byte)((value==true)?1:0);
    }
    @Override
    public String toString() {
        switch (type) {
            case 0:
                int w=size;
                int h=threshold;
                // Each cell prints as two characters: " 0", " 1" or two spaces for any other
                // value, and each row ends with a newline.
                StringBuilder builder=new StringBuilder((w*2)*h+2);
                for(int i=0;i<h;i++) {
                    byte[] row=((byte[][])this.data)[i];
                    for(int n=0;n<w;n++) {
                        byte v=row[n];
                        switch (v) {
                            case 0:
                                builder.append(" 0");
                                break;
                            case 1:
                                builder.append(" 1");
                                break;
                            default:
                                builder.append("  ");
                        }
                    }
                    builder.append('\n');
                }
                return builder.toString();
            default:
                return super.toString();
        }
    }
    public SampleTable(int w,int h) {
        type=0;
        this.data=new byte[h][w];
        size=w;
        threshold=h;
    }
    public SampleTable(int fixedSampleSize,int sampleCount,SparseArray register) {
        type = 5;
        this.size=fixedSampleSize;
        this.threshold=sampleCount;
        this.data=register;
    }
    public SampleTable(PlayerView player,CodecFormat sampleTrack) {
        type = 4;
        PacketBuffer parsableByteArray = player.buffer;
        data = parsableByteArray;
        // After this constructor the buffer is left at the first entry after the count, which
        // getCount reads when sizes vary.
        parsableByteArray.skipBytes(12);
        int a = parsableByteArray.readInt();
        if ("audio/raw".equals(sampleTrack.mimeType)) {
            int a2 = sampleTrack.encoding;
            int v = MathUtil.bytesPerSample(a2) * sampleTrack.channelCount;
            // For raw audio, a size of 0 or one that is not a multiple of bytes per sample times
            // channels is replaced. With v = 4, a stated size of 6 gives 6 % 4 = 2, so a becomes
            // 4.
            if (a == 0 || a % v != 0) {
                Assertions.warn("BoxParsers",
                        "Audio sample size mismatch. stsd sample size: " + v + ", stsz sample size: " + a);
                a = v;
            }
        }
        size = a == 0 ? -1 : a;
        threshold = parsableByteArray.readInt();
    }
    public SampleTable(int type)
    {
        this.type = type;
        switch (type)
        {
            case 3:
                break;
            default:
                // Starts with 16 slots and resizes when the next insert would exceed 10 entries.
                this.data = new DanmakuItemData[16];
                this.threshold = 10;
        }

    }

}
