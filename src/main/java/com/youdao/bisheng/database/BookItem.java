/*
 * Models a library book or a series of books: its protobuf metadata, a main download record and a
 * trial download record whose id is the main id plus "@test", a parent id, and its position within
 * that parent. The static buildBookItem turns a MsgLibInfo into a parent with ordered children. It
 * reuses cached items from DataProvider so their download state survives a metadata refresh, and
 * it sums child sizes into the parent's download. writeObject and readObject write the protobuf as
 * a length-delimited message, and reading tolerates a stream that ends before the last three
 * fields. A second group of plain fields holds display data, and bookId backs getId when no lib is
 * set.
 */
package com.youdao.bisheng.database;

import com.youdao.bisheng.protobuf.Protos;
import com.youdao.bisheng.utils.ProtobufUtils;
import com.youdao.bisheng.web.download.DownloadInfo;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BookItem implements Serializable {
    private static final long serialVersionUID = 323112762600799124L;

    /**
     * Appended to the main download id to form the trial id, for example "123" becomes "123@test";
     * isTestId and getPureId look for it.
     */
    public static final String TRIAL_DOWNLOAD_ID_SUFFIX = "@test";
    /**
     * parentId of top-level items; hasParent compares against it.
     */
    public static final String INVALID_PARENT_ID = "no_parent";

    private String parentId;
    private Protos.MsgLibInfo lib;
    private DownloadInfo download;
    private List<BookItem> series;
    private int index;

    private long lastReadedTime = 0;

    private DownloadInfo trialVersionDownload;
    private String key = "";

    public BookItem() {
        //for serializable
    }

    /**
     * Used for items not yet cached. Both download records are created from lib, and the trial id
     * is derived from the main one.
     */
    private BookItem(String parentId, Protos.MsgLibInfo lib, int index) {
        this.parentId = parentId;
        this.lib = lib;
        this.index = index;
        this.download = new DownloadInfo(lib);
        this.trialVersionDownload = new DownloadInfo(lib);
        this.trialVersionDownload.setId(getDownload().getId() + TRIAL_DOWNLOAD_ID_SUFFIX);
    }

    public BookItem(String parentId, Protos.MsgLibInfo lib, int index,
                    DownloadInfo download) {
        this.parentId = parentId;
        this.lib = lib;
        this.index = index;
        this.download = download;
        // Every constructor that receives a download derives the trial id from download.getId(),
        // so download must be non-null. Any id already on a supplied trial download is replaced.
        this.trialVersionDownload = new DownloadInfo(lib);
        this.trialVersionDownload.setId(getDownload().getId() + TRIAL_DOWNLOAD_ID_SUFFIX);
    }

    public BookItem(String parentId, Protos.MsgLibInfo lib, int index,
                    DownloadInfo download, DownloadInfo trialDownload) {
        this.parentId = parentId;
        this.lib = lib;
        this.index = index;
        this.download = download;
        this.trialVersionDownload = trialDownload;
        this.trialVersionDownload.setId(getDownload().getId() + TRIAL_DOWNLOAD_ID_SUFFIX);
    }

    public BookItem(String parentId, Protos.MsgLibInfo lib, int index,
                    DownloadInfo download, DownloadInfo trialDownload, String key) {
        this.parentId = parentId;
        this.lib = lib;
        this.index = index;
        this.download = download;
        this.trialVersionDownload = trialDownload;
        this.trialVersionDownload.setId(getDownload().getId() + TRIAL_DOWNLOAD_ID_SUFFIX);
        this.key = key;
    }

    /**
     * The top item is built from ProtobufUtils.removeLibInfoSerial(libInfo) with INVALID_PARENT_ID
     * and index 0. Each serial entry i becomes a child with the top id as parent and index i. For
     * example, children sized 10 and 20 give the parent a download size of 30 and the statistic's
     * version. With no serial entries series stays null, so the parent's size is left as set when
     * the item was built.
     */
    public static BookItem buildBookItem(Protos.MsgLibInfo libInfo) {
        String parentId = INVALID_PARENT_ID;
        BookItem bookItem = buildBookItem(
                ProtobufUtils.removeLibInfoSerial(libInfo), parentId, 0);

        // get series
        long totalSize = 0;
        for (int i = 0; i < libInfo.getSerialCount(); ++i) {
            Protos.MsgLibInfo serie = libInfo.getSerial(i);
            BookItem serieItem = buildBookItem(serie, libInfo.getId(), i);
            bookItem.addSerie(serieItem);
            totalSize += serieItem.getDownload().getSize();
        }
        if (bookItem.getSeries() != null) {
            bookItem.getDownload().setSize(totalSize);
            bookItem.getDownload().setVersion(
                    libInfo.getStatistic().getVersion());
        }

        return bookItem;
    }

    /**
     * Reuses the item DataProvider already holds for this id, keeping its download progress. Its
     * children are cleared so the caller can re-add them, its lib is replaced, and its md5 and
     * size are refreshed. The size is the statistic size times 1024*1024, so 3 becomes 3145728. A
     * reused item keeps its old parentId and index.
     */
    private static BookItem buildBookItem(Protos.MsgLibInfo libInfo,
                                          String parentId, int index) {
        BookItem oldBook = DataProvider.getBook(libInfo.getId());
        BookItem serieItem;
        if (oldBook == null) {
            serieItem = new BookItem(parentId, libInfo, index);
        } else {
            serieItem = oldBook;
            serieItem.clearSeries();
            serieItem.setLibInfo(libInfo);
            serieItem.getDownload().setMd5(
                    libInfo.getStatistic().getChecksum());
            serieItem.getDownload().setSize(
                    (long) (libInfo.getStatistic().getSize() * 1024 * 1024));
        }
        return serieItem;
    }

    /**
     * Resets load state on both download records, or creates a record from lib where one is
     * missing, then repeats this for every child.
     */
    public void clearDownloadInfo() {
        if (download != null) {
            download.clearLoadInfo();
        } else {
            download = new DownloadInfo(lib);
        }

        if (trialVersionDownload != null) {
            trialVersionDownload.clearLoadInfo();
        } else {
            trialVersionDownload = new DownloadInfo(lib);
        }

        if (series != null) {
            for (BookItem item : series) {
                item.clearDownloadInfo();
            }
        }
    }

    public boolean hasParent() {
        return !INVALID_PARENT_ID.equals(parentId);
    }

    /**
     * A null list and an empty list both count as having no series.
     */
    public boolean hasSeries() {
        return !(series == null || series.size() == 0);
    }

    /**
     * Falls back to the display field bookId when no lib metadata is set.
     */
    public String getId() {
        if (lib != null) {
            return this.lib.getId();
        } else {
            return bookId;
        }
    }

    public String getParentId() {
        return parentId;
    }

    public void setLibInfo(Protos.MsgLibInfo libInfo) {
        this.lib = libInfo;
    }

    public Protos.MsgLibInfo getLibInfo() {
        return this.lib;
    }

    public DownloadInfo getDownload() {
        return download;
    }

    public void setDownloadInfo(DownloadInfo downloadInfo) {
        // Delegates to download.setDownloadInfo on the existing object instead of replacing the
        // field, so download must already be non-null.
        download.setDownloadInfo(downloadInfo);
    }

    public DownloadInfo getTrialVersionDownload() {
        return trialVersionDownload;
    }

    public void setTrialVersionDownload(DownloadInfo trialVersionDownload) {
        this.trialVersionDownload.setDownloadInfo(trialVersionDownload);
    }

    /**
     * Recomputes the parent's download from its children. Any child that is LOADING, WAITING,
     * PAUSED or INTERRUPTED makes the parent LOADING, and only those children add to position and
     * size. For example, child A loading at 5 of 10 and child B in another state give LOADING,
     * position 5 and size 10. With no such child the result is NONE, 0 and 0. Does nothing when
     * there are no children.
     */
    public void updateDownStatusForParent() {
        if (hasSeries()) {
            DownloadInfo.DownStatus status = DownloadInfo.DownStatus.NONE;
            long pos = 0;
            long total = 0;
            for (BookItem book : getSeries()) {
                if (book.getDownload().getDownloadStatus() == DownloadInfo.DownStatus.LOADING
                        || book.getDownload().getDownloadStatus() == DownloadInfo.DownStatus.WAITING
                        || book.getDownload().getDownloadStatus() == DownloadInfo.DownStatus.PAUSED
                        || book.getDownload().getDownloadStatus() == DownloadInfo.DownStatus.INTERRUPTED) {
                    status = DownloadInfo.DownStatus.LOADING;
                    pos += book.getDownload().getDownloadPosition();
                    total += book.getDownload().getSize();
                }
            }
            getDownload().setDownloadStatus(status);
            getDownload().setDownloadPosition(pos);
            getDownload().setSize(total);
        }
    }

    /**
     * Must read in the same order writeObject writes. Deserialization does not run field
     * initializers, so the tolerant reads below leave lastReadedTime at 0 and trialVersionDownload
     * null when the stream ends early.
     */
    private void readObject(ObjectInputStream inputStream)
            throws OptionalDataException, ClassNotFoundException, IOException {
        parentId = (String) inputStream.readObject();
        lib = Protos.MsgLibInfo.parseDelimitedFrom(inputStream);
        download = (DownloadInfo) inputStream.readObject();
        series = (List<BookItem>) inputStream.readObject();
        index = inputStream.readInt();
        try {
            lastReadedTime = inputStream.readLong();
        } catch (Exception e) {
        }

        try {
            trialVersionDownload = (DownloadInfo) inputStream.readObject();
        } catch (Exception e) {
        }

        // Set explicitly because the field initializer is not applied during deserialization; a
        // missing key stays empty rather than null.
        key = "";
        try {
            key = (String) inputStream.readObject();
        } catch (Exception e) {
        }
    }

    /**
     * lib must be non-null. The display fields declared further down are not written, so they are
     * lost after a serialize/deserialize round trip.
     */
    private void writeObject(ObjectOutputStream outputStream) throws IOException {
        outputStream.writeObject(parentId);
        lib.writeDelimitedTo(outputStream);
        outputStream.writeObject(download);
        outputStream.writeObject(series);
        outputStream.writeInt(index);
        outputStream.writeLong(lastReadedTime);
        outputStream.writeObject(trialVersionDownload);
        outputStream.writeObject(key);
    }

    @Override
    public String toString() {
        return String.valueOf(download);
    }

    public List<BookItem> getSeries() {
        return series;
    }

    public void clearSeries() {
        series = null;
    }

    public void setSeries(List<BookItem> series) {
        this.series = series;
    }

    /**
     * Inserts after every child whose index is less than or equal to the new one, which keeps the
     * list in ascending order with equal indices in arrival order. For example, indices [0,2,2]
     * with a new 2 insert at position 3.
     */
    public void addSerie(BookItem serie) {
        if (series == null) {
            series = new ArrayList<BookItem>();
        }

        // in order by index
        int i = 0;
        while (i < series.size() && series.get(i).getIndex() <= serie.getIndex()) {
            i++;
        }
        series.add(i, serie);
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public long getLastReadedTime() {
        return lastReadedTime;
    }

    public void setLastReadedTime(long lastReadedTime) {
        this.lastReadedTime = lastReadedTime;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getPureId() {
        String id = this.getId();
        return getPureId(id);
    }

    /**
     * True when the suffix appears anywhere in the id, not only at its end; null gives false.
     */
    public static boolean isTestId(String id) {
        boolean isTest = true;
        if (id == null || id.indexOf(TRIAL_DOWNLOAD_ID_SUFFIX) == -1) {
            isTest = false;
        }

        return isTest;
    }

    public static String getPureId(String id) {
        if (id != null) {
            int i = id.indexOf(TRIAL_DOWNLOAD_ID_SUFFIX);
            if (i != -1) {
                id = id.substring(0, i);
            }
        }

        return id;
    }

    /**
     * Display fields set through the accessors below; bookId is also what getId returns when lib
     * is null.
     */
    private String bookId;
    private String title;
    private String coverHrefAsapp;
    private String packageName;
    private String subjectList;
    private String subjectDesc;
    /**
     * Stays -1 until setType is called.
     */
    private int type = -1;
    private String subjectTitle;
    private boolean isRecommend = false;

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCoverHrefAsapp() {
        return coverHrefAsapp;
    }

    public void setCoverHrefAsapp(String coverHrefAsapp) {
        this.coverHrefAsapp = coverHrefAsapp;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getSubjectList() {
        return subjectList;
    }

    public void setSubjectList(String subjectList) {
        this.subjectList = subjectList;
    }

    public String getSubjectDesc() {
        return subjectDesc;
    }

    public void setSubjectDesc(String subjectDesc) {
        this.subjectDesc = subjectDesc;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getSubjectTitle() {
        return subjectTitle;
    }

    public void setSubjectTitle(String subjectTitle) {
        this.subjectTitle = subjectTitle;
    }

    public boolean isRecommend() {
        return isRecommend;
    }

    public void setRecommend(boolean isRecommend) {
        this.isRecommend = isRecommend;
    }
}
