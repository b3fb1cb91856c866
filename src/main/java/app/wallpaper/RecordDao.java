package app.wallpaper;

import coroutines.Continuation;
import app.wallpaper.data.UserGenerationEntity;
import flow.Flow;

import java.util.List;

public interface RecordDao {
    Object load(Continuation continuation);

    Object loadByName(String name, Continuation continuation);

    Object insertAll(List list, Continuation continuation);

    /**
     * updateWith takes a single entity, while insertAll takes a raw List.
     */
    Object updateWith(UserGenerationEntity record, Continuation continuation);

    Flow getAll();
}
