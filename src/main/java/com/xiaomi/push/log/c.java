/*
 * Prepares a log file on one call and queues it on another. b() writes into a .logcache folder
 * under the app's external files directory, using the limit and the start and end dates; c()
 * queues that file with the tag, label and upload flag, then calls access$7600 on the owning b
 * with 0L.
 */
package com.xiaomi.push.log;

import java.io.File;
import java.util.Date;

class c extends b.b_2 {
    File a;
    final b h;
    final int b_3;
    final Date c_3;
    final Date d;
    final String e;
    final String f;
    final boolean g;

    c(b manager, int limit, Date startDate, Date endDate, String tag, String label, boolean upload) {
        manager.super();
        this.h = manager;
        this.b_3 = limit;
        this.c_3 = startDate;
        this.d = endDate;
        this.e = tag;
        this.f = label;
        this.g = upload;
    }

    @Override
    public void b() {
        if (com.xiaomi.channel.commonutils.file.c.d()) {
            try {
                // mkdirs can fail, so the isDirectory check decides whether packing runs; if it
                // fails, a stays null.
                File file = new File(h.b_3.getExternalFilesDir(null) + "/.logcache");
                file.mkdirs();
                if (file.isDirectory()) {
                    a_2 packer = new a_2();
                    packer.a(this.b_3);
                    this.a = packer.a(h.b_3, this.c_3, this.d, file);
                }
            } catch (NullPointerException e) {
                // the log file stays unset
            }
        }
    }

    @Override
    public void c() {
        // c() adds an entry only when b() produced a file that still exists.
        if (this.a != null && this.a.exists()) {
            h.a.add(h.new c(this.e, this.f, this.a, this.g));
        }
        // Runs whether or not an entry was queued, including when b() was skipped.
        b.access$7600(h, 0L);
    }
}
