package app.dropbox;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import com.dropbox.core.DbxDownloader;
import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.ThumbnailFormat;
import com.dropbox.core.v2.files.ThumbnailSize;

import java.io.IOException;

import okio.Okio;

public class DropboxThumbnailHandler extends RequestHandler
{

    private final DbxClientV2 dbxClient;

    public DropboxThumbnailHandler(DbxClientV2 dbxClient)
    {
        this.dbxClient = dbxClient;
    }

    @Override
    public boolean canHandleRequest(Request request)
    {
        // Both the scheme and the host must be "dropbox"; any other URI is left to Picasso's other
        // handlers.
        return "dropbox".equals( request.uri.getScheme() ) && "dropbox".equals( request.uri.getHost() );
    }

    @Override
    public Result load(Request request, int networkPolicy) throws IOException
    {
        try
        {
            DbxDownloader<FileMetadata> result = this.dbxClient.files().getThumbnailBuilder( request.uri.getPath() ).withFormat( ThumbnailFormat.JPEG ).withSize( ThumbnailSize.W256H256 ).start();
            return new Result( Okio.source( result.getInputStream() ), Picasso.LoadedFrom.NETWORK );
        }
        catch (DbxException ex)
        {
            // Wrapping fits the IOException signature Picasso expects, so a Dropbox failure shows
            // up as an ordinary load error.
            throw new IOException( ex );
        }
    }
}
