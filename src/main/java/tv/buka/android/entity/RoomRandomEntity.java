package tv.buka.android.entity;

import java.util.List;

/**
 * Random pick rpc (1036): the names to cycle through and the one chosen.
 */
public class RoomRandomEntity {

    private List<String> nameList;
    private String selectName;

    public List<String> getNameList() {
        return nameList;
    }

    public String getSelectName() {
        return selectName;
    }
}
