/*
 * Keeps a map in two parallel arrays: hashes holds each key's hash in ascending order, and array
 * holds the key of entry i at slot 2i and its value at 2i+1. Lookups binary-search the hash and
 * then scan the run of equal hashes for an equal key. put and removeAt shift the tail to keep that
 * order, and resize through allocArrays and freeArrays. Arrays of capacity 4 and 8 are recycled
 * through static caches that every instance shares under the class lock. Mutators compare count
 * before and after their work and throw ConcurrentModificationException if it changed.
 */
package collections;

import java.util.ConcurrentModificationException;
import java.util.Map;

public class ArrayMap<K, V> {
    /**
     * Head of a singly linked list of freed capacity-4 storage arrays (length 8). Slot 0 of each
     * links to the next cached array and slot 1 holds its matching hashes array.
     */
    static Object[] baseCache;
    /**
     * Number of arrays in baseCache; freeArrays stops adding at 10.
     */
    static int baseCacheSize;
    /**
     * Same kind of list as baseCache, for capacity 8 (storage length 16).
     */
    static Object[] twiceBaseCache;
    static int twiceBaseCacheSize;
    /**
     * Sorted ascending, one hash per entry; its length is the capacity and may exceed count.
     */
    int[] hashes = ContainerHelpers.EMPTY_INTS;
    /**
     * Key/value slots, twice the capacity long; only the first 2*count slots are entries.
     */
    Object[] array = ContainerHelpers.EMPTY_OBJECTS;
    int count = 0;

    public V remove(Object key) {
        int index = indexOfKey(key);
        if (index >= 0) {
            return removeAt(index);
        }
        return null;
    }

    /**
     * Changes nothing for an absent key. The returned old value is also null when the key was
     * mapped to null, so null does not prove absence.
     */
    public V replace(K key, V value) {
        int index = indexOfKey(key);
        if (index >= 0) {
            return setValueAt(index, value);
        }
        return null;
    }

    public boolean remove(Object obj, Object value) {
        boolean removed = false;
        int index = indexOfKey(obj);
        if (index >= 0) {
            Object valueAt = valueAt(index);
            // Matches by identity or equals, so a null value removes only an entry whose value is
            // null.
            if (value == valueAt || (value != null && value.equals(valueAt))) {
                removeAt(index);
                removed = true;
            }
        }
        return removed;
    }

    public boolean replace(K key, V oldValue, V newValue) {
        int index = indexOfKey(key);
        if (index >= 0) {
            Object curValue = valueAt(index);
            if (curValue == oldValue || (oldValue != null && oldValue.equals(curValue))) {
                setValueAt(index, newValue);
                return true;
            }
        }
        return false;
    }

    /**
     * Replaces this.hashes and this.array with storage for size entries without copying anything,
     * so callers must keep the old arrays to copy or free them. For sizes 4 and 8 it pops a cached
     * pair instead of allocating.
     */
    private void allocArrays(int size) {
        if (size == 8) {
            synchronized (ArrayMap.class) {
                if (twiceBaseCache != null) {
                    Object[] array = twiceBaseCache;
                    this.array = array;
                    twiceBaseCache = (Object[]) array[0];
                    this.hashes = (int[]) array[1];
                    // Slots 0 and 1 carried the list link and the hashes array, so they are
                    // cleared before the array holds entries; freeArrays already nulled the other
                    // slots.
                    array[1] = null;
                    array[0] = null;
                    twiceBaseCacheSize--;
                    return;
                }
            }
        } else if (size == 4) {
            synchronized (ArrayMap.class) {
                if (baseCache != null) {
                    Object[] array2 = baseCache;
                    this.array = array2;
                    baseCache = (Object[]) array2[0];
                    this.hashes = (int[]) array2[1];
                    array2[1] = null;
                    array2[0] = null;
                    baseCacheSize--;
                    return;
                }
            }
        }
        this.hashes = new int[size];
        this.array = new Object[(size << 1)];
    }

    /**
     * A negative result is the bitwise complement of the insertion point, which put and
     * indexOfKeyHashed rely on. An index out of range during the search is rethrown as
     * ConcurrentModificationException.
     */
    private static int binarySearch(int[] hashes, int N, int hash) {
        try {
            return ContainerHelpers.binarySearch(hashes, N, hash);
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new ConcurrentModificationException();
        }
    }

    /**
     * Pushes retired storage onto the matching cache only when hashes has length 4 or 8 and that
     * cache holds fewer than 10 arrays; other arrays are dropped. size is the number of entries
     * still in the arrays, which sets the slots to clear.
     */
    private static void freeArrays(int[] hashes, Object[] array, int size) {
        if (hashes.length == 8) {
            synchronized (ArrayMap.class) {
                if (twiceBaseCacheSize < 10) {
                    array[0] = twiceBaseCache;
                    array[1] = hashes;
                    // Nulls slots 2 through 2*size-1 so cached arrays keep no entries alive, and
                    // slots 0 and 1 are overwritten with the link and hashes. For size 3 it clears
                    // slots 5 down to 2.
                    for (int i = (size << 1) - 1; i >= 2; i--) {
                        array[i] = null;
                    }
                    twiceBaseCache = array;
                    twiceBaseCacheSize++;
                }
            }
        } else if (hashes.length == 4) {
            synchronized (ArrayMap.class) {
                if (baseCacheSize < 10) {
                    array[0] = baseCache;
                    array[1] = hashes;
                    for (int i = (size << 1) - 1; i >= 2; i--) {
                        array[i] = null;
                    }
                    baseCache = array;
                    baseCacheSize++;
                }
            }
        }
    }

    /**
     * Only grows: if capacity is already at least minimumCapacity, nothing is reallocated. The
     * osize entries are copied into the new arrays before the old ones go to freeArrays, which
     * would null their slots.
     */
    public void ensureCapacity(int minimumCapacity) {
        int osize = this.count;
        int[] ohashes = this.hashes;
        if (ohashes.length < minimumCapacity) {
            Object[] oarray = this.array;
            allocArrays(minimumCapacity);
            if (this.count > 0) {
                System.arraycopy(ohashes, 0, this.hashes, 0, osize);
                System.arraycopy(oarray, 0, this.array, 0, osize << 1);
            }
            freeArrays(ohashes, oarray, osize);
        }
        if (this.count != osize) {
            throw new ConcurrentModificationException();
        }
    }

    public void clear() {
        int i = this.count;
        if (i > 0) {
            int[] ohashes = this.hashes;
            Object[] oarray = this.array;
            // The fields switch to the shared empty arrays before freeArrays runs, so this map
            // never points at arrays that now sit in a cache.
            this.hashes = ContainerHelpers.EMPTY_INTS;
            this.array = ContainerHelpers.EMPTY_OBJECTS;
            this.count = 0;
            freeArrays(ohashes, oarray, i);
        }
        if (this.count > 0) {
            throw new ConcurrentModificationException();
        }
    }

    public boolean containsKey(Object key) {
        return indexOfKey(key) >= 0;
    }

    public boolean containsValue(Object value) {
        return indexOfValue(value) >= 0;
    }

    /**
     * Requires a non-null key, and hash must be key.hashCode(). Keys with the same hash sit in one
     * contiguous run, so wherever the binary search lands in the run, the code scans forward and
     * then backward for an equal key.
     */
    int indexOfKeyHashed(Object key, int hash) {
        int N = this.count;
        if (N == 0) {
            return -1;
        }
        int index = binarySearch(this.hashes, N, hash);
        if (index < 0 || key.equals(this.array[index << 1])) {
            return index;
        }
        int end = index + 1;
        while (end < N && this.hashes[end] == hash) {
            if (key.equals(this.array[end << 1])) {
                return end;
            }
            end++;
        }
        for (int i = index - 1; i >= 0 && this.hashes[i] == hash; i--) {
            if (key.equals(this.array[i << 1])) {
                return i;
            }
        }
        // When the key is not found, this returns the complement of the slot just past the run, so
        // a new key goes after its collisions. Example: with hashes [3,5,5,9] and a new key
        // hashing to 5, the forward scan stops at end 3 and returns -4, which put turns back into
        // slot 3.
        return end ^ -1;
    }

    /**
     * Equal to another ArrayMap or any java.util.Map of the same size that holds an equal value
     * for every key here.
     */
    @Override
    public boolean equals(Object object) {
        int i;
        if (this == object) {
            return true;
        }
        if (object instanceof ArrayMap) {
            ArrayMap arrayMap = (ArrayMap) object;
            if (size() != arrayMap.size()) {
                return false;
            }
            i = 0;
            while (i < this.count) {
                try {
                    K key = keyAt(i);
                    V mine = valueAt(i);
                    Object theirs = arrayMap.get(key);
                    if (mine == null) {
                        // A null value matches only if the other map really contains the key,
                        // because get also returns null for a missing key.
                        if (theirs != null || !arrayMap.containsKey(key)) {
                            return false;
                        }
                    } else if (!mine.equals(theirs)) {
                        return false;
                    }
                    i++;
                } catch (NullPointerException e) {
                    return false;
                } catch (ClassCastException e) {
                    return false;
                }
            }
            return true;
        } else if (!(object instanceof Map)) {
            return false;
        } else {
            Map map = (Map) object;
            if (size() != map.size()) {
                return false;
            }
            i = 0;
            while (i < this.count) {
                try {
                    K key2 = keyAt(i);
                    V mine2 = valueAt(i);
                    Object theirs2 = map.get(key2);
                    if (mine2 == null) {
                        if (theirs2 != null) {
                            return false;
                        }
                        if (!map.containsKey(key2)) {
                            return false;
                        }
                    } else if (!mine2.equals(theirs2)) {
                        return false;
                    }
                    i++;
                } catch (NullPointerException e) {
                    return false;
                } catch (ClassCastException e) {
                    return false;
                }
            }
            return true;
        }
    }

    public int indexOfKey(Object key) {
        return key == null ? indexOfNullKey() : indexOfKeyHashed(key, key.hashCode());
    }

    /**
     * Null keys are stored with hash 0, so this repeats the indexOfKeyHashed search over the run
     * of zero hashes, matching stored keys by identity with null.
     */
    int indexOfNullKey() {
        int N = this.count;
        if (N == 0) {
            return -1;
        }
        int index = binarySearch(this.hashes, N, 0);
        if (index < 0 || this.array[index << 1] == null) {
            return index;
        }
        int end = index + 1;
        while (end < N && this.hashes[end] == 0) {
            if (this.array[end << 1] == null) {
                return end;
            }
            end++;
        }
        for (int i = index - 1; i >= 0 && this.hashes[i] == 0; i--) {
            if (this.array[i << 1] == null) {
                return i;
            }
        }
        return end ^ -1;
    }

    public V get(Object obj) {
        return getOrDefault(obj, null);
    }

    /**
     * Returns the default only when the key is absent; a key mapped to null yields null.
     */
    public V getOrDefault(Object key, V defaultValue) {
        int index = indexOfKey(key);
        return index >= 0 ? (V) this.array[(index << 1) + 1] : defaultValue;
    }

    /**
     * Scans the odd value slots in order; slot i belongs to entry i >> 1, so slot 5 is entry 2.
     * Returns the first match, or -1 if there is none.
     */
    int indexOfValue(Object value) {
        int N = this.count * 2;
        Object[] array = this.array;
        if (value == null) {
            for (int i = 1; i < N; i += 2) {
                if (array[i] == null) {
                    return i >> 1;
                }
            }
            return -1;
        }
        for (int i2 = 1; i2 < N; i2 += 2) {
            if (value.equals(array[i2])) {
                return i2 >> 1;
            }
        }
        return -1;
    }

    /**
     * Sums key hash XOR value hash over all entries, the formula java.util.Map uses, so an
     * ArrayMap and an equal Map give the same hash; i walks the value slots 1, 3, 5 and so on.
     */
    @Override
    public int hashCode() {
        int[] hashes = this.hashes;
        Object[] array = this.array;
        int count = this.count;
        int i = 1;
        int result = 0;
        for (int i2 = 0; i2 < count; i2++) {
            Object value = array[i];
            result += (value == null ? 0 : value.hashCode()) ^ hashes[i2];
            i += 2;
        }
        return result;
    }

    /**
     * index must be below size(); it is not checked against count.
     */
    public K keyAt(int index) {
        return (K) this.array[index << 1];
    }

    public boolean isEmpty() {
        return this.count <= 0;
    }

    /**
     * Returns the removed value. Removing the only entry frees the arrays and falls back to the
     * empty ones. Otherwise the later entries shift left by one in place, unless storage is larger
     * than 8 and less than a third full, in which case it is reallocated smaller.
     */
    public V removeAt(int index) {
        Object[] array2 = this.array;
        int i = index << 1;
        Object old = array2[i + 1];
        int osize = this.count;
        int nsize;
        if (osize <= 1) {
            freeArrays(this.hashes, array2, osize);
            this.hashes = ContainerHelpers.EMPTY_INTS;
            this.array = ContainerHelpers.EMPTY_OBJECTS;
            nsize = 0;
        } else {
            int N = osize - 1;
            int[] currentHashes = this.hashes;
            if (currentHashes.length <= 8 || osize >= currentHashes.length / 3) {
                if (index < N) {
                    int[] hashes = this.hashes;
                    int index2 = index + 1;
                    System.arraycopy(hashes, index2, hashes, index, N - index);
                    Object[] array = this.array;
                    System.arraycopy(array, index2 << 1, array, i, (N - index) << 1);
                }
                Object[] array = this.array;
                int last = N << 1;
                // Clears the vacated last pair so the storage holds no stale references.
                array[last] = null;
                array[last + 1] = null;
            } else {
                // Shrink the storage when it is mostly unused
                int n = 8;
                // The new capacity is 8, or 1.5 times the old count when that count is above 8.
                // Example: capacity 48 holding 12 entries gives 12 < 16, so n = 18, and the 11
                // remaining entries are copied around index.
                if (osize > 8) {
                    n = osize + (osize >> 1);
                }
                int[] ohashes = this.hashes;
                Object[] oarray = this.array;
                allocArrays(n);
                if (osize != this.count) {
                    throw new ConcurrentModificationException();
                }
                if (index > 0) {
                    System.arraycopy(ohashes, 0, this.hashes, 0, index);
                    System.arraycopy(oarray, 0, this.array, 0, i);
                }
                if (index < N) {
                    int index3 = index + 1;
                    System.arraycopy(ohashes, index3, this.hashes, index, N - index);
                    System.arraycopy(oarray, index3 << 1, this.array, i, (N - index) << 1);
                }
            }
            nsize = N;
        }
        // count changes only after confirming that no other modification happened during the copy.
        if (osize == this.count) {
            this.count = nsize;
            return (V) old;
        }
        throw new ConcurrentModificationException();
    }

    /**
     * Overwrites only the value of entry index and returns the old one; the key and hash stay, so
     * the order is kept.
     */
    public V setValueAt(int index, V value) {
        int index2 = (index << 1) + 1;
        Object[] array2 = this.array;
        Object old = array2[index2];
        array2[index2] = value;
        return (V) old;
    }

    public V valueAt(int index) {
        return (V) this.array[(index << 1) + 1];
    }

    /**
     * For an existing key this overwrites and returns the old value. For a new key it returns
     * null, the same result as replacing a null value.
     */
    public V put(K key, V value) {
        int os = this.count;
        int index = 0;
        int hash = 0;
        if (key == null) {
            hash = 0;
            index = indexOfNullKey();
        } else {
            hash = key.hashCode();
            index = indexOfKeyHashed(key, hash);
        }
        if (index >= 0) {
            int index2 = (index << 1) + 1;
            Object[] array = this.array;
            Object old = array[index2];
            array[index2] = value;
            return (V) old;
        }
        // The failed lookup returned the complement of the insertion point.
        int index3 = index ^ -1;
        int[] ohashes = this.hashes;
        if (os >= ohashes.length) {
            // When storage is full, capacity becomes 4 below 4 entries, 8 for 4 to 7 entries, and
            // 1.5 times the count from 8 on; for example 8 becomes 12 and 12 becomes 18.
            int n = 8;
            if (os >= 8) {
                n = os + (os >> 1);
            } else if (os < 4) {
                n = 4;
            }
            Object[] oarray = this.array;
            allocArrays(n);
            if (os != this.count) {
                throw new ConcurrentModificationException();
            }
            int[] nhashes = this.hashes;
            if (nhashes.length > 0) {
                // Copies the whole old arrays first and only then frees them, because freeArrays
                // clears their slots.
                System.arraycopy(ohashes, 0, nhashes, 0, ohashes.length);
                System.arraycopy(oarray, 0, this.array, 0, oarray.length);
            }
            freeArrays(ohashes, oarray, os);
        }
        if (index3 < os) {
            int[] hashes = this.hashes;
            int i = index3 + 1;
            // Moves entries from index3 onward one place right to open the slot; the value copy
            // length parses as (count - index3) << 1.
            System.arraycopy(hashes, index3, hashes, i, os - index3);
            Object[] array = this.array;
            System.arraycopy(array, index3 << 1, array, i << 1, this.count - index3 << 1);
        }
        int N = this.count;
        // Fails if another call changed count, or if the insertion point no longer fits in the
        // storage.
        if (os != N || index3 >= this.hashes.length) {
            throw new ConcurrentModificationException();
        }
        int[] hashes = this.hashes;
        hashes[index3] = hash;
        Object[] array = this.array;
        int index4 = index3 << 1;
        array[index4] = key;
        array[index4 + 1] = value;
        this.count = N + 1;
        return null;
    }

    /**
     * Relies on get, so a key mapped to null counts as absent and gets overwritten.
     */
    public V putIfAbsent(K key, V value) {
        V old = get(key);
        return old == null ? put(key, value) : old;
    }

    public int size() {
        return this.count;
    }

    @Override
    public String toString() {
        if (isEmpty()) {
            return "{}";
        }
        // Starts with room for about 28 characters per entry.
        StringBuilder buffer = new StringBuilder(this.count * 28);
        buffer.append('{');
        for (int i = 0; i < this.count; i++) {
            if (i > 0) {
                buffer.append(", ");
            }
            K key = keyAt(i);
            // A self reference prints as (this Map) instead of recursing into toString.
            if (key != this) {
                buffer.append((Object) key);
            } else {
                buffer.append("(this Map)");
            }
            buffer.append('=');
            V value = valueAt(i);
            if (value != this) {
                buffer.append((Object) value);
            } else {
                buffer.append("(this Map)");
            }
        }
        buffer.append('}');
        return buffer.toString();
    }
}
