/*
 * Gives each key its own ReentrantLock, held in a map only while some thread holds or waits on it.
 * Every acquire first retains the key's Ref under the map's monitor, raising its count, then locks
 * outside that monitor so other keys stay free. A failed or interrupted acquire, and each unlock,
 * releases the Ref and lowers the count. Each successful acquire must be paired with one unlock on
 * the same key.
 */
package com.youdao.dict.cache.utils;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 分开key的锁管理器
 *
 */
public class DefaultLockManager<K> implements LockManager<K> {

    /** 重用池 */
    private LinkedList<Ref> reuseList = new LinkedList<>();
    private HashMap<K, Ref> map;

    public DefaultLockManager(int capacity) {
        map = new HashMap<>(capacity);
    }

    public DefaultLockManager() {
        this(16);
    }

    /**
     * Lookup, insertion and count increment happen together under the monitor; the count rises
     * before the caller blocks, so the entry stays mapped while threads wait.
     */
    private ReentrantLock retainLock(K key) {
        synchronized (map) {
            Ref ref = map.get(key);
            if (ref == null) {
                ref = reuseList.poll();// 先从重用池里面获取
                if (ref == null) {
                    ref = new Ref(); // 没有，那创建新的
                }
                map.put(key, ref);
            }
            ref.refCount ++;
            return ref.lock;
        }
    }

    /**
     * 释放锁，会返回释放这个key的锁，如果key的锁不存在，将返回null
     * @param key the key
     * @return the ReentrantLock or null
     */
    private ReentrantLock releaseLock(K key) {
        synchronized (map) {
            Ref ref = map.get(key);
            if (ref == null) {
                return null;
            } else {
                // With one holder and no waiters the count goes from 1 to 0 and the entry is
                // removed; a later retain maps a different Ref.
                if (-- ref.refCount == 0) {
                    map.remove(key);
                }
                return ref.lock;
            }
        }
    }

    @Override
    public void lock(K key) {
        ReentrantLock lock = retainLock(key);
        lock.lock();
    }

    @Override
    public void lockInterruptibly(K key) throws InterruptedException {
        ReentrantLock lock = retainLock(key);
        try {
            lock.lockInterruptibly();
        } catch (InterruptedException e) {
            // Undoes the retain so an interrupted waiter leaves no count behind.
            releaseLock(key);
            throw e;
        }
    }

    @Override
    public boolean tryLock(K key, long time, TimeUnit unit) throws InterruptedException {
        ReentrantLock lock = retainLock(key);
        boolean locked = false;
        try {
            locked = lock.tryLock(time, unit);
        } finally {
            // locked stays false if tryLock throws, so the retain is undone on timeout and
            // interruption alike.
            if (!locked) {
                releaseLock(key);
            }
        }
        return locked;
    }

    @Override
    public boolean tryLock(K key) {
        ReentrantLock lock = retainLock(key);
        if (!lock.tryLock()) {
            releaseLock(key);
            return false;
        }
        return true;
    }

    @Override
    public void unlock(K key) {
        ReentrantLock lock = releaseLock(key);
        if (lock == null) {
            // No entry means nothing retained this key, as with unlocking an unheld ReentrantLock.
            throw new IllegalMonitorStateException();
        }
        lock.unlock();
    }



    public int holding() {
        return map.size();
    }

    public int reuses() {
        return reuseList.size();
    }

    @Override
    public String toString() {
        return "DefaultLockManager, holding=" + holding()
                + ", reuses=" + reuses();
    }

    private static class Ref {
        ReentrantLock lock;
        int refCount;

        public Ref() {
            lock = new ReentrantLock();
            refCount = 0;
        }

    }

}
