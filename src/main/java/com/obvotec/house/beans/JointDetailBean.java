package com.obvotec.house.beans;

/**
 * The detail of a room (house/detail.html), with the rooms of its house in roomies. The codes are
 * HouseConfig codes, as in JointBean.
 */
public class JointDetailBean {
    private String owner_id;
    private String room_no;
    private double room_money;
    private int is_auth;
    private String room_type;
    private String pay_method;
    private String business_type;
    private String room_direction;
    private String estate_name;
    private String region_name;
    private String scope_name;
    private String room_name;
    private String room_area;
    private String main_img_path;
    private RoomieBean[] roomies;

    public String getOwner_id() {
        return owner_id;
    }

    public String getRoom_no() {
        return room_no;
    }

    public double getRoom_money() {
        return room_money;
    }

    public int getIs_auth() {
        return is_auth;
    }

    public String getRoom_type() {
        return room_type;
    }

    public String getPay_method() {
        return pay_method;
    }

    public String getBusiness_type() {
        return business_type;
    }

    public String getRoom_direction() {
        return room_direction;
    }

    public String getEstate_name() {
        return estate_name;
    }

    public String getRegion_name() {
        return region_name;
    }

    public String getScope_name() {
        return scope_name;
    }

    public String getRoom_name() {
        return room_name;
    }

    public String getRoom_area() {
        return room_area;
    }

    public String getMain_img_path() {
        return main_img_path;
    }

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
        private int status;
        private int renter_sex;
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
