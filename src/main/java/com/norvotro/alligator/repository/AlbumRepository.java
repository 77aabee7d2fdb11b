/*
 * Declares no methods beyond those of BaseRepository.
 */
package com.norvotro.alligator.repository;

import com.norvotro.core.mvvm.BaseRepository;

public interface AlbumRepository extends BaseRepository {
}
