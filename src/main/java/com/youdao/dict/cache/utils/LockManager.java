/*
 * Keyed locking operations mirroring java.util.concurrent.locks.Lock; each successful acquire must
 * be matched by unlock with the same key.
 */
package com.youdao.dict.cache.utils;

import java.util.concurrent.TimeUnit;

public interface LockManager<K> {

    public void lock(K key);

    public void lockInterruptibly(K key) throws InterruptedException;

    public boolean tryLock(K key);

    public boolean tryLock(K key, long timeout, TimeUnit unit) throws InterruptedException;

    public void unlock(K key);

}
