/*
 * Models one consult as a tree of serializable beans with no logic. ConsultContentEntity holds the
 * question's text and media, Transfer holds each hand-off, ConsultReply and its Group hold each
 * department's answer, NewItem holds related consult rows, and Shares holds the share data. Every
 * field is null or zero until set, so a screen reading a nested list or object must check it for
 * null first. Status codes and flags are plain ints, kept as set without any checks.
 */
package com.drabetro.cloud.entities;

import java.io.Serializable;
import java.util.List;

/**
 * A consult (a question put to a department): the question, its media, where it was passed on
 * to, the departments' replies and related consults. anonymity 0 shows realname.
 */
public class ConsultDetailEntity implements Serializable {

    private String title;
    private String created;
    /**
     * status and isflag are raw int codes that are never checked here; their meaning lies with the
     * code that reads them.
     */
    private int status;
    private int isflag;
    private int anonymity;
    private String realname;
    /**
     * pv and digg are plain ints. is_follow is an int, not a boolean, so readers compare it to a
     * number.
     */
    private int pv;
    private int digg;
    private int is_follow;
    /**
     * contents groups the question's text with its image, video and audio lists in one object.
     */
    private ConsultContentEntity contents;
    /**
     * transfer keeps its entries in the order they were set; nothing here sorts them.
     */
    private List<Transfer> transfer;
    /**
     * reply may hold several department answers, and each one carries its own group so it can be
     * labelled.
     */
    private List<ConsultReply> reply;
    /**
     * related reuses NewItem, so these rows follow the same content-id equality as news rows.
     */
    private List<NewItem> related;
    /**
     * shares is null until set, so a share action must check it before reading url or thumb.
     */
    private Shares shares;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getIsflag() {
        return isflag;
    }

    public void setIsflag(int isflag) {
        this.isflag = isflag;
    }

    public int getAnonymity() {
        return anonymity;
    }

    public void setAnonymity(int anonymity) {
        this.anonymity = anonymity;
    }

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public int getPv() {
        return pv;
    }

    public void setPv(int pv) {
        this.pv = pv;
    }

    public int getDigg() {
        return digg;
    }

    public void setDigg(int digg) {
        this.digg = digg;
    }

    public int getIs_follow() {
        return is_follow;
    }

    public void setIs_follow(int is_follow) {
        this.is_follow = is_follow;
    }

    public ConsultContentEntity getContents() {
        return contents;
    }

    public void setContents(ConsultContentEntity contents) {
        this.contents = contents;
    }

    public List<Transfer> getTransfer() {
        return transfer;
    }

    public void setTransfer(List<Transfer> transfer) {
        this.transfer = transfer;
    }

    public List<ConsultReply> getReply() {
        return reply;
    }

    public void setReply(List<ConsultReply> reply) {
        this.reply = reply;
    }

    public List<NewItem> getRelated() {
        return related;
    }

    public void setRelated(List<NewItem> related) {
        this.related = related;
    }

    public Shares getShares() {
        return shares;
    }

    public void setShares(Shares shares) {
        this.shares = shares;
    }

    /**
     * One step of the consult's handling (status -1..3) by a department.
     */
    public static class Transfer implements Serializable {

        /**
         * status is stored as given; this setter does not enforce the -1..3 range named in the
         * class comment.
         */
        private int status;
        private String groupname;
        /**
         * createdstr is kept as a plain string and is never parsed here.
         */
        private String createdstr;

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getGroupname() {
            return groupname;
        }

        public void setGroupname(String groupname) {
            this.groupname = groupname;
        }

        public String getCreatedstr() {
            return createdstr;
        }

        public void setCreatedstr(String createdstr) {
            this.createdstr = createdstr;
        }
    }

    /**
     * A department's reply; rate1 is the asker's rating of it (0 = not rated).
     */
    public static class ConsultReply implements Serializable {

        private String content;
        private String created;
        /**
         * rate1 stays 0 until set, which the class comment treats as not rated, so a fresh reply
         * reads as unrated.
         */
        private int rate1;
        /**
         * group may be null, so a label drawn from it needs a check first.
         */
        private Group group;

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getCreated() {
            return created;
        }

        public void setCreated(String created) {
            this.created = created;
        }

        public int getRate1() {
            return rate1;
        }

        public void setRate1(int rate1) {
            this.rate1 = rate1;
        }

        public Group getGroup() {
            return group;
        }

        public void setGroup(Group group) {
            this.group = group;
        }

        /**
         * The replying department as a string id and a name, both null until set.
         */
        public static class Group implements Serializable {

            private String groupid;
            private String groupname;

            public String getGroupid() {
                return groupid;
            }

            public void setGroupid(String groupid) {
                this.groupid = groupid;
            }

            public String getGroupname() {
                return groupname;
            }

            public void setGroupname(String groupname) {
                this.groupname = groupname;
            }
        }
    }

    /**
     * Two strings, url and thumb, that a share action reads; both are null until set.
     */
    public static class Shares implements Serializable {

        private String url;
        private String thumb;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getThumb() {
            return thumb;
        }

        public void setThumb(String thumb) {
            this.thumb = thumb;
        }
    }

    /**
     * Splits the question body by kind. Text is one string, images and audio are ConsultContent
     * lists, and video is a ConsultVideoContent list because a video carries a thumb and a nested
     * url object.
     */
    public static class ConsultContentEntity implements Serializable {

        private String text;
        private List<ConsultContent> image;
        private List<ConsultVideoContent> video;
        /**
         * audio reuses the image entry type; playtime applies only here and stays 0 for entries
         * that never set it.
         */
        private List<ConsultContent> audio;

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public List<ConsultContent> getImage() {
            return image;
        }

        public void setImage(List<ConsultContent> image) {
            this.image = image;
        }

        public List<ConsultVideoContent> getVideo() {
            return video;
        }

        public void setVideo(List<ConsultVideoContent> video) {
            this.video = video;
        }

        public List<ConsultContent> getAudio() {
            return audio;
        }

        public void setAudio(List<ConsultContent> audio) {
            this.audio = audio;
        }

        /**
         * An image or audio file; content is its url, state "success" once it is ready, playtime
         * the audio's seconds.
         */
        public static class ConsultContent implements Serializable {

            private String content;
            /**
             * state is stored as sent; any value other than "success", including null, marks a
             * file that is not yet ready.
             */
            private String state;
            /**
             * playtime is in whole seconds as an int; for example, 95 is 1 min 35 s.
             */
            private int playtime;

            public String getContent() {
                return content;
            }

            public void setContent(String content) {
                this.content = content;
            }

            public String getState() {
                return state;
            }

            public void setState(String state) {
                this.state = state;
            }

            public int getPlaytime() {
                return playtime;
            }

            public void setPlaytime(int playtime) {
                this.playtime = playtime;
            }
        }

        /**
         * A video entry differs from ConsultContent in two ways: content is a VideoUrl object
         * rather than a url string, and the entry carries its own thumb.
         */
        public static class ConsultVideoContent implements Serializable {

            private VideoUrl content;
            private String thumb;
            private String state;

            public VideoUrl getContent() {
                return content;
            }

            public void setContent(VideoUrl content) {
                this.content = content;
            }

            public String getThumb() {
                return thumb;
            }

            public void setThumb(String thumb) {
                this.thumb = thumb;
            }

            public String getState() {
                return state;
            }

            public void setState(String state) {
                this.state = state;
            }

            /**
             * Holds the video's url under sd, which is the only address kept, so it is the one to
             * play.
             */
            public static class VideoUrl implements Serializable {

                private String sd;

                public String getSd() {
                    return sd;
                }

                public void setSd(String sd) {
                    this.sd = sd;
                }
            }
        }
    }
}
