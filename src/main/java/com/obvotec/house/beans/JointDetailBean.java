package com.obvotec.house.beans;

/**
 * The detail of a room (house/detail.html), with the rooms of its house in roomies. The room's own
 * fields are those of a list row.
 */
public class JointDetailBean extends JointBean {
    /**
     * Null when the answer has no roomies key.
     */
    private RoomieBean[] roomies;

    public RoomieBean[] getRoomies() {
        return roomies;
    }

    /**
     * A room of the house and who lives there. status 2 means the room is free; renter_sex is 0
     * female, 1 male; room_direction and renter_age are HouseConfig codes.
     */
    public static class RoomieBean {
        private String room_name;
        private String room_area;
        private String room_direction;
        /**
         * Only 2 is given a meaning (free); test for it with equality.
         */
        private int status;
        /**
         * The same 1 = male, 0 = female mapping as UserBean, but an int here rather than a String.
         */
        private int renter_sex;
        /**
         * A HouseConfig code like UserBean.age_type_no; look it up in HouseConfig before showing
         * it.
         */
        private String renter_age;

        public String getRoom_name() {
            return room_name;
        }

        public String getRoom_area() {
            return room_area;
        }

        public String getRoom_direction() {
            return room_direction;
        }

        public int getStatus() {
            return status;
        }

        public int getRenter_sex() {
            return renter_sex;
        }

        public String getRenter_age() {
            return renter_age;
        }
    }
}
