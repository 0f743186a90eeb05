package dao;

import androidx.room.Dao;

/**
 * Room DAO of the MediaModelDB table.
 */
@Dao
public interface MediaDao {
}
