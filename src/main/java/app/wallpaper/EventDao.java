package app.wallpaper;

import coroutines.Continuation;
import app.wallpaper.data.UserGeneratedRemixEntity;
import flow.Flow;
import app.network.dto.RemixGenerationDto;

import java.util.List;

public interface EventDao {
    Object load(Continuation continuation);

    Object loadByName(String name, Continuation continuation);

    Object insertAll(List list, Continuation continuation);

    /**
     * Inserts take the network DTO, while updates take the stored entity type, so the two calls
     * are not interchangeable.
     */
    Object insertEvent(RemixGenerationDto remixGenerationDto, Continuation continuation);

    Object updateEvent(UserGeneratedRemixEntity userGeneratedRemixEntity, Continuation continuation);

    Flow getAll();
}
