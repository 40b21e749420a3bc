package com.edu.android.aikid.teach;

import com.edu.android.aikid.teach.entity.LectureStatus;

import java.util.HashMap;
import java.util.Map;

/**
 * The lectures of the home list, kept in memory by lecture id: the home screen fills it, the
 * other screens read a lecture's teacher and title from it and mark what the child did, and the
 * home screen applies those marks on its next resume. Statuses go in and out as copies, so a mark
 * is seen as a change. An unknown lecture reads as null, -1 or "" and ignores marks, as does a
 * lecture listed without a status.
 */
public class LectureInfo2 {

    /**
     * Static and guarded by the class lock of the synchronized methods; it lasts for the process.
     */
    private static final Map<Long, Entry> lectures = new HashMap<>();

    private static class Entry {
        long teacherId;
        String title;
        LectureStatus status;
        int purchaseStatus;
    }

    public static synchronized void saveLecture(long id, long teacherId, String title, LectureStatus status,
                                                int purchaseStatus) {
        Entry entry = new Entry();
        entry.teacherId = teacherId;
        entry.title = title;
        // Storing a copy means later changes by the caller don't reach the stored status, and
        // marks don't reach the caller's object.
        entry.status = status == null ? null : status.copy();
        entry.purchaseStatus = purchaseStatus;
        // Saving again replaces the whole entry, marks included.
        lectures.put(id, entry);
    }

    public static synchronized void clear() {
        lectures.clear();
    }

    public static synchronized long getTeacherId(long id) {
        Entry entry = lectures.get(id);
        return entry == null ? -1 : entry.teacherId;
    }

    public static synchronized String getLectureTitle(long id) {
        Entry entry = lectures.get(id);
        return entry == null ? "" : entry.title;
    }

    public static synchronized LectureStatus getLectureStatus(long id) {
        Entry entry = lectures.get(id);
        // A fresh copy each time lets a screen compare the old status with the new one and see a
        // mark as a change.
        return entry == null || entry.status == null ? null : entry.status.copy();
    }

    public static synchronized int getPurchaseStatus(long id) {
        Entry entry = lectures.get(id);
        return entry == null ? -1 : entry.purchaseStatus;
    }

    /**
     * The lecture's purchase status as it now stands: 1 once it opens (bought, or free to open), 0
     * when the server refuses its content to an unbought lecture (err_no 2).
     */
    public static synchronized void markLecture(long id, int purchaseStatus) {
        Entry entry = lectures.get(id);
        // An id the home list never saved is ignored.
        if (entry != null) {
            entry.purchaseStatus = purchaseStatus;
        }
    }

    /** The class ended: the teach step is done. */
    public static synchronized void markLessonEnded(long id) {
        Entry entry = lectures.get(id);
        // A lecture listed without a status keeps none, and so ignores this mark.
        if (entry != null && entry.status != null) {
            entry.status.setTeach(1);
        }
    }

    /** The speaking practice started (the server records it then): the prepare step is done. */
    public static synchronized void markPrepareEntered(long id) {
        Entry entry = lectures.get(id);
        if (entry != null && entry.status != null) {
            entry.status.setPrepare(1);
        }
    }

    /** The homework page reported it finished: the practice step is done. */
    public static synchronized void markHomeworkFinished(long id) {
        Entry entry = lectures.get(id);
        if (entry != null && entry.status != null) {
            entry.status.setPractice(1);
        }
    }
}
