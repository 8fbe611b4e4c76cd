/*
 * Mirrors the history reply without SerializedName annotations, so Gson maps JSON keys straight
 * onto the field names as written. Row can be read either directly or through getRow and setRow.
 * RowBean adds getters and setters for its String fields.
 */
package com.welrania.module.search.data;

import com.welrania.entity.ResultMessage;

import java.util.List;

public class TestGosn extends ResultMessage {
    public List<RowBean> Row;

    public List<RowBean> getRow() {
        return Row;
    }

    public void setRow(List<RowBean> Row) {
        this.Row = Row;
    }

    public static class RowBean {

        public String Type;
        public String Exp_num;
        public String ID;
        public String Expess;
        public String Icon;
        /**
         * A raw List with no element type and no accessor; Gson fills it with generic values, such
         * as maps for JSON objects, not ExpressProgressRow.
         */
        public List List;

        public String getID() {
            return ID;
        }

        public void setID(String ID) {
            this.ID = ID;
        }

        public String getExpess() {
            return Expess;
        }

        public void setExpess(String Expess) {
            this.Expess = Expess;
        }

        public String getIcon() {
            return Icon;
        }

        public void setIcon(String Icon) {
            this.Icon = Icon;
        }

        public String getExp_num() {
            return Exp_num;
        }

        public void setExp_num(String Exp_num) {
            this.Exp_num = Exp_num;
        }

        public String getType() {
            return Type;
        }

        public void setType(String Type) {
            this.Type = Type;
        }
    }
}
